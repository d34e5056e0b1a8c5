/*
 * Drives the main screen's save flow from start to end. detect feeds a URL into the WebView's
 * download listener, and save taps that row in the video panel, checks and edits the offered name
 * and presses a dialog button. Each test then checks DownloadManager, the DAO, the DownloadQueue,
 * the toast and the list. The last test forces SDK_INT to API 10 for the save alone, so the row
 * goes instead to the Downloads provider registered under the "downloads" authority.
 */
package com.ixridex.freevideodownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.ixridex.freevideodownloader.activity.MainActivity;
import com.ixridex.freevideodownloader.data.model.DownloadQueue;
import com.ixridex.freevideodownloader.data.model.VideoItem;
import com.ixridex.freevideodownloader.database.DownloadInfoDao;
import com.ixridex.freevideodownloader.database.VideoDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The save dialog hands a detected video to DownloadManager or the legacy provider. */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {

	/** The platform downloads provider of API 10: records the row and names it. */
	public static class Downloads extends ContentProvider {
		/**
		 * The last row inserted, kept so the test can read the columns the app wrote.
		 */
		ContentValues values;

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			this.values = values;
			// The new row's id is the URI's last segment, so the app records download id 7.
			return Uri.withAppendedPath(uri, "7");
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri u) {
			return null;
		}

		@Override
		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	private MainActivity activity;

	private ListView list() {
		return (ListView) activity.findViewById(R.id.listview1);
	}

	private void detect(String url) {
		// A video/mp4 download of 1000 bytes, with user agent "ua" and no content disposition.
		shadowOf(activity.getWebView()).getDownloadListener().onDownloadStart(url, "ua", null, "video/mp4", 1000);
	}

	/** Taps the panel row, checks the offered name, types one (null keeps it) and clicks the button. */
	private void save(int row, String name, int button) {
		list().performItemClick(null, row, row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText field = (EditText) dialog.findViewById(R.id.dialog_download_name);
		// The field must start with the video's own file name.
		assertEquals(((VideoItem) list().getItemAtPosition(row)).getFileName(), field.getText().toString());
		if (name != null) {
			field.setText(name);
		}
		dialog.findViewById(button).performClick();
		// Runs posted work, so the dialog has closed and the toast and list are updated before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	private void launch() throws Exception {
		activity = (MainActivity) AppStart.launch(true);
	}

	private ShadowDownloadManager manager() {
		return shadowOf(activity.getSystemService(DownloadManager.class));
	}

	private ShadowDownloadManager.ShadowRequest request(long id) {
		return Shadow.extract(manager().getRequest(id));
	}

	@Test
	public void downloadEnqueuesRecordsAndQueues() throws Exception {
		launch();
		detect("http://example.com/v/clip.mp4");
		save(0, "My clip", R.id.dialog_download_image);
		assertEquals(1, manager().getRequestCount());
		DownloadInfoDao dao = VideoDatabaseHelper.getInstance(activity).getDownloadDao();
		// The only recorded download gives the id under which DownloadManager holds the request.
		long id = dao.findDownloads(false).get(0).getDownloadId();
		assertNotNull(dao.findByDownloadId(id));
		assertEquals("My clip", request(id).getTitle().toString());
		assertEquals("http://example.com/v/clip.mp4", request(id).getUri().toString());
		// The user's name becomes the title, but the file keeps the name taken from the URL, under
		// Download.
		assertTrue(request(id).getDestination().getPath().endsWith("/Download/clip.mp4"));
		assertTrue(DownloadQueue.getInstance().contains("http://example.com/v/clip.mp4", false));
		assertEquals("Download submitted", ShadowToast.getTextOfLatestToast());
		// The saved video stays both in the panel and in the queue.
		assertEquals(1, list().getAdapter().getCount());
		assertEquals(1, DownloadQueue.getInstance().getCount());

		detect("http://example.com/v/two.mp4");
		// The second video lands at row 1, and an empty name falls back to the file name two.mp4.
		save(1, "", R.id.dialog_download_image);
		assertEquals(2, manager().getRequestCount());
		assertEquals("two.mp4", request(dao.findDownloads(false).get(1).getDownloadId()).getTitle().toString());
	}

	@Test
	public void discardDropsTheVideo() throws Exception {
		launch();
		detect("http://example.com/v/clip.mp4");
		save(0, null, R.id.dialog_discard_image);
		assertEquals(0, manager().getRequestCount());
		assertEquals(0, list().getAdapter().getCount());
		assertEquals(0, DownloadQueue.getInstance().getCount());
		assertFalse(DownloadQueue.getInstance().contains("http://example.com/v/clip.mp4", false));
	}

	@Test
	public void unsupportedProtocolSavesNothing() throws Exception {
		launch();
		// Added straight to the activity, skipping the listener, with an ftp URL that the save
		// refuses.
		activity.addVideo(new VideoItem("ftp://example.com/v/clip.mp4", null, "clip.mp4", "", 0));
		save(0, null, R.id.dialog_download_image);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("protocol is not supported"));
		assertEquals(0, manager().getRequestCount());
		assertTrue(VideoDatabaseHelper.getInstance(activity).getDownloadDao().findDownloads(false).isEmpty());
		assertFalse(DownloadQueue.getInstance().contains("ftp://example.com/v/clip.mp4", false));
		assertEquals(0, list().getAdapter().getCount());
	}

	@Test
	public void httpsOnApi10GoesToTheDownloadsProvider() throws Exception {
		Downloads provider = Robolectric.setupContentProvider(Downloads.class, "downloads");
		launch();
		detect("https://example.com/v/clip.mp4");
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is restored in finally, so a failing save does not leave later code running as
		// API 10.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.GINGERBREAD_MR1);
		try {
			save(0, "My clip", R.id.dialog_download_image);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		// Nothing reached DownloadManager: the provider got the uri, the title, the destination
		// hint and the package to notify.
		assertEquals(0, manager().getRequestCount());
		assertEquals("https://example.com/v/clip.mp4", provider.values.getAsString("uri"));
		assertEquals("My clip", provider.values.getAsString("title"));
		assertTrue(provider.values.getAsString("hint").endsWith("/Download/clip.mp4"));
		assertEquals(activity.getPackageName(), provider.values.getAsString("notificationpackage"));
		assertNotNull(VideoDatabaseHelper.getInstance(activity).getDownloadDao().findByDownloadId(7));
		assertTrue(DownloadQueue.getInstance().contains("https://example.com/v/clip.mp4", false));
	}
}
