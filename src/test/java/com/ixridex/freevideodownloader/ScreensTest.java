/*
 * Builds screens the way a user reaches them and checks what they show. download seeds a row in
 * the shadowed DownloadManager and, when recorded, in the DAO. open clicks a drawer item and
 * builds the activity its intent names. row asks the downloads adapter for a view directly,
 * optionally recycling one. host starts a new AppStart process before each test and takes the
 * application's DownloadManager, which these helpers share.
 */
package com.ixridex.freevideodownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import com.ixridex.freevideodownloader.activity.AppSettingsActivity;
import com.ixridex.freevideodownloader.activity.DownloadsActivity;
import com.ixridex.freevideodownloader.activity.MainActivity;
import com.ixridex.freevideodownloader.database.DownloadInfo;
import com.ixridex.freevideodownloader.database.DownloadInfoDao;
import com.ixridex.freevideodownloader.database.VideoDatabaseHelper;

/** The drawer, downloads and settings screens, reached from the browser as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private Context ctx;

	private DownloadManager dm;

	@Before
	public void host() throws Exception {
		AppStart.newProcess();
		ctx = RuntimeEnvironment.getApplication();
		dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	private DownloadInfoDao dao() {
		return VideoDatabaseHelper.getInstance(ctx).getDownloadDao();
	}

	/** Chooses a drawer item and builds the screen it starts. */
	private static ActivityController<? extends Activity> open(Activity from, int position) throws Exception {
		((ListView) from.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class is loaded by the name in the intent and set up with that same intent, so the
		// screen sees the extras it would get after a real start.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}

	private long download(String title, int status, long done, long total, boolean recorded) {
		// The title doubles as the URI's last segment.
		long id = dm.enqueue(new DownloadManager.Request(Uri.parse("http://host/" + title)).setTitle(title));
		ShadowDownloadManager.ShadowRequest row = Shadow.extract(shadowOf(dm).getRequest(id));
		// status is a raw DownloadManager code. The tests use 8, 2 and 16, which the downloads
		// list shows as Completed, Downloading and Failed.
		row.setStatus(status);
		row.setBytesSoFar(done);
		row.setTotalSize(total);
		// Only recorded downloads reach the downloads screen; an unrecorded one never shows there.
		if (recorded) {
			dao().insert(new DownloadInfo(id));
		}
		return id;
	}

	private static View row(Activity downloads, int i, View convert) {
		ListView list = (ListView) downloads.findViewById(R.id.download_records);
		// Calling getView with a convert view checks that the adapter resets every field of a
		// reused row.
		return list.getAdapter().getView(i, convert, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Finishes the drawer's slide: Robolectric draws no frames, so the two frames' computeScroll is called here. */
	private static void settle(DrawerLayout layout) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		layout.computeScroll();
		layout.computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void drawerOpensAndNavigates() throws Exception {
		// Two recorded downloads, which the drawer's Downloads item counts as "2".
		download("a", 8, 1, 1, true);
		download("b", 8, 1, 1, true);
		Activity main = AppStart.launch(true);
		DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		View icon = main.findViewById(R.id.iconDrawer);
		icon.performClick();
		settle(layout);
		assertTrue(layout.isDrawerOpen(Gravity.START));
		icon.performClick();
		settle(layout);
		assertFalse(layout.isDrawerOpen(Gravity.START));

		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		assertEquals(3, drawer.getAdapter().getCount());
		assertEquals("Browser", text(drawer.getAdapter().getView(0, null, drawer), R.id.title));
		assertEquals("Settings", text(drawer.getAdapter().getView(2, null, drawer), R.id.title));
		View downloads = drawer.getAdapter().getView(1, null, drawer);
		assertEquals("Downloads", text(downloads, R.id.title));
		assertEquals("2", text(downloads, R.id.counter));
		// On the browser screen the Browser item is checked, and clicking it starts nothing.
		assertEquals(0, drawer.getCheckedItemPosition());
		drawer.performItemClick(null, 0, 0);
		assertNull(shadowOf(main).getNextStartedActivity());

		// Each screen reached from the drawer checks its own item: 1 for downloads, 2 for
		// settings.
		Activity records = open(main, 1).get();
		assertTrue(records instanceof DownloadsActivity);
		assertEquals(1, ((ListView) records.findViewById(R.id.left_drawer)).getCheckedItemPosition());
		Activity settings = open(records, 2).get();
		assertTrue(settings instanceof AppSettingsActivity);
		assertEquals(2, ((ListView) settings.findViewById(R.id.left_drawer)).getCheckedItemPosition());
		assertTrue(open(settings, 0).get() instanceof MainActivity);
	}

	@Test
	public void downloadsListRecordedDownloads() throws Exception {
		Activity main = AppStart.launch(true);
		download("other", 8, 5, 5, false);
		assertEquals(0, ((ListView) open(main, 1).get().findViewById(R.id.download_records)).getAdapter().getCount());

		// 25 MB of 100 MB: done * 100 must not overflow an int.
		download("running", 2, 26214400, 104857600, true);
		download("done", 8, 100, 100, true);
		download("failed", 16, 0, 100, true);
		Activity downloads = open(main, 1).get();
		assertEquals(3, ((ListView) downloads.findViewById(R.id.download_records)).getAdapter().getCount());
		View failed = row(downloads, 2, null);
		assertEquals(View.GONE, failed.findViewById(R.id.download_percentage).getVisibility());
		assertEquals("Failed", text(failed, R.id.download_status_actual));
		// Each row below reuses the previous one's view, as the ListView recycles them.
		View done = row(downloads, 1, failed);
		// The percentage the failed row hid must come back, and the done row shows only its size,
		// "100 B", without a bar.
		assertEquals(View.VISIBLE, done.findViewById(R.id.download_percentage).getVisibility());
		assertEquals("100 B", text(done, R.id.download_percentage));
		assertEquals(View.GONE, done.findViewById(R.id.download_manager_progressbar).getVisibility());
		assertEquals("Completed", text(done, R.id.download_status_actual));
		View running = row(downloads, 0, done);
		assertEquals("running", text(running, R.id.download_name));
		ProgressBar bar = (ProgressBar) running.findViewById(R.id.download_manager_progressbar);
		// The bar the done row hid must be visible again for a running download.
		assertEquals(View.VISIBLE, bar.getVisibility());
		// 26214400 × 100 is 2,621,440,000, past Integer.MAX_VALUE. Kept as a long, 2,621,440,000 /
		// 104,857,600 gives 25.
		assertEquals(25, bar.getProgress());
		assertEquals("25.0 MB/100.0 MB", text(running, R.id.download_percentage));
		assertEquals("Downloading", text(running, R.id.download_status_actual));
	}

	@Test
	public void removeDownload() throws Exception {
		Activity main = AppStart.launch(true);
		long gone = download("gone", 8, 1, 1, true);
		download("kept", 8, 1, 1, true);
		Activity downloads = open(main, 1).get();
		// The row's context image removes the download from DownloadManager and the DAO and
		// refreshes the list at once, without idling the looper.
		row(downloads, 0, null).findViewById(R.id.current_download_context_image).performClick();
		assertNull(shadowOf(dm).getRequest(gone));
		assertNull(dao().findByDownloadId(gone));
		assertEquals(1, ((ListView) downloads.findViewById(R.id.download_records)).getAdapter().getCount());
		assertEquals("kept", text(row(downloads, 0, null), R.id.download_name));
	}

	@Test
	public void homePageSavedAndUsedNextStart() throws Exception {
		ActivityController<? extends Activity> settings = open(AppStart.launch(true), 2);
		// Rotation rebuilds the screen; the restored fragment is the only one.
		settings.recreate();
		assertEquals(1, ((ViewGroup) settings.get().findViewById(R.id.content_frame_settings)).getChildCount());
		((EditText) settings.get().findViewById(R.id.homepage)).setText("example.org");
		// The home page is written to the preferences when the screen pauses.
		settings.pause();
		assertEquals("example.org", ctx.getSharedPreferences("com.ixridex.freevideodownloader.preferences", 0).getString("prefshomepage", null));
		MainActivity next = (MainActivity) AppStart.launch(true);
		assertEquals("http://example.org", shadowOf(next.getWebView()).getLastLoadedUrl());
	}
}
