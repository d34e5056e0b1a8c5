/*
 * Test helper and smoke test that launch the app the way a device launcher does. launch resets the
 * app's singletons, installs the download provider package in Robolectric's package manager,
 * optionally disables it, resolves the manifest's launcher activity and runs it through setup.
 * start prints the resulting screen, address box, loaded URL, detected-video count and drawer
 * titles. BrowserTest calls launch in every scenario, so each one starts from empty singletons.
 */
package com.ixridex.freevideodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import com.ixridex.freevideodownloader.activity.MainActivity;
import com.ixridex.freevideodownloader.data.model.DownloadQueue;
import com.ixridex.freevideodownloader.database.VideoDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on its host: as a device does, Robolectric launches the manifest's launcher
 * activity, with the device's download provider installed. Prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/**
	 * Public so tests can compare the settings intent's package against it.
	 */
	public static final String DOWNLOAD_PROVIDER = "com.android.providers.downloads";

	/**
	 * The singletons of ended processes: kept, since a process that ends runs no finalizers.
	 */
	private static final List<Object> ENDED = new ArrayList<Object>();

	/**
	 * A device starts the app in a new process, where the process-wide singletons start empty;
	 * Robolectric keeps them between tests.
	 */
	public static void newProcess() throws ReflectiveOperationException {
		for (Class<?> singleton : new Class<?>[] { DownloadQueue.class, VideoDatabaseHelper.class }) {
			// Each listed class must declare a static field named instance; otherwise
			// getDeclaredField throws NoSuchFieldException, which surfaces as a
			// ReflectiveOperationException.
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			ENDED.add(instance.get(null));
			// Nulling the field makes the next getInstance build a fresh object.
			instance.set(null, null);
		}
	}

	/**
	 * The host's part: installs the download provider (enabled unless told otherwise) and launches
	 * the launcher activity.
	 */
	public static Activity launch(boolean providerEnabled) throws ReflectiveOperationException {
		// Runs first, so the activity launched below sees fresh singletons.
		newProcess();
		Context context = RuntimeEnvironment.getApplication();
		PackageInfo provider = new PackageInfo();
		provider.packageName = DOWNLOAD_PROVIDER;
		shadowOf(context.getPackageManager()).installPackage(provider);
		if (!providerEnabled) {
			// With the provider disabled, BrowserTest expects the download-service dialog at
			// start.
			context.getPackageManager().setApplicationEnabledSetting(DOWNLOAD_PROVIDER, android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		}
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// Resolves the manifest's MAIN and LAUNCHER entry for this package, so the launched screen
		// is whatever the manifest declares.
		ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
		Class<? extends Activity> activity = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		// setup drives create, start, postCreate, resume and visible, so BaseActivity.onResume has
		// already built the drawer when this returns.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	@Test
	public void start() throws Exception {
		// The cast holds only while the manifest's launcher is MainActivity.
		MainActivity activity = (MainActivity) launch(true);
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		System.out.println("Address box: " + ((TextView) activity.findViewById(R.id.searchbox)).getText());
		System.out.println("Loaded page: " + shadowOf(activity.getWebView()).getLastLoadedUrl());
		System.out.println("Detected videos: " + ((TextView) activity.findViewById(R.id.downloadCount)).getText());
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// The rows come from the adapter set by BaseActivity.onResume, and each item is a
		// DrawerItem.
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			System.out.println("Drawer item: " + ((com.ixridex.freevideodownloader.data.model.DrawerItem) drawer.getAdapter().getItem(i)).getTitle());
		}
	}
}
