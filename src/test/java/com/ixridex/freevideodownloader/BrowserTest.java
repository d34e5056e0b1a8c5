/*
 * Robolectric tests of the browser screen. Each test launches the app through AppStart, then plays
 * WebView events by calling the view's registered download listener, WebViewClient and
 * WebChromeClient directly. It then checks the address box, the detected-video count, the panel
 * list, toasts, dialogs and started intents. Helpers build and click panel rows, and they pump the
 * main looper while drawing the window so the sliding panel's animation reaches a final state.
 * Every launch resets the singletons, so counts start at zero in each test.
 */
package com.ixridex.freevideodownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import com.ixridex.freevideodownloader.activity.MainActivity;
import com.ixridex.freevideodownloader.ui.VideoWebView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The browser screen, driven from the launched app through its WebView's own clients. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	/**
	 * The 720p in the file name feeds the quality check in detectsPageAndDownloadVideosOnce.
	 */
	private static final String VIDEO = "http://cdn.example.com/clip-720p.mp4";

	private static void download(MainActivity activity, String url, String mimeType) {
		// 2097152 bytes is the content length and shows as 2.0 MB (2097152 / 1024 / 1024); with a
		// null content disposition, the file name is guessed from the URL.
		shadowOf(activity.getWebView()).getDownloadListener().onDownloadStart(url, "agent", null, mimeType, 2097152);
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static View row(MainActivity activity, int position) {
		ListView list = activity.findViewById(R.id.listview1);
		// Builds a fresh row view for the position; null means no recycled view is reused.
		return list.getAdapter().getView(position, null, list);
	}

	private static void remove(MainActivity activity, int position) {
		// Clicking a row's context image removes that video from the panel.
		row(activity, position).findViewById(R.id.current_download_context_image).performClick();
	}

	/** Lets the panel's slide run to its end, frame by frame, as the window draws it. */
	private static void slide(MainActivity activity) {
		View decor = activity.getWindow().getDecorView();
		// Twenty steps of 100 ms give the slide two seconds of looper time, and each draw calls
		// the panel's computeScroll, which advances the slide.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// The bitmap takes the decor's size, so the window must already be laid out with a
			// non-zero size or createBitmap throws.
			decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	private static SlidingUpPanelLayout expandPanel(MainActivity activity) {
		SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
		panel.setPanelState(PanelState.EXPANDED);
		slide(activity);
		// Fails here if the slide did not finish, before the caller relies on the expanded state.
		assertEquals(PanelState.EXPANDED, panel.getPanelState());
		return panel;
	}

	@Test
	public void startLoadsHomePageAndOffersDisabledProviderSettings() throws Exception {
		MainActivity activity = (MainActivity) AppStart.launch(true);
		assertEquals("http://google.com", shadowOf(activity.getWebView()).getLastLoadedUrl());
		assertSame(activity.findViewById(R.id.webViewPlaceholder), activity.getWebView().getParent());
		// No dialog appears while the provider is enabled.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.ixridex.freevideodownloader.preferences", 0);
		prefs.edit().putString("prefshomepage", "example.com").commit();
		assertEquals("http://example.com", shadowOf(((MainActivity) AppStart.launch(true)).getWebView()).getLastLoadedUrl());
		prefs.edit().putString("prefshomepage", "").commit();
		// An empty saved value falls back to the default page.
		assertEquals("http://google.com", shadowOf(((MainActivity) AppStart.launch(true)).getWebView()).getLastLoadedUrl());

		activity = (MainActivity) AppStart.launch(false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.downloadservicedisabled), shadowOf(dialog).getMessage());
		// The positive button should open the provider's app-details settings and close the
		// dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work the click posted before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + AppStart.DOWNLOAD_PROVIDER, settings.getDataString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void navigatesToTypedAddressExceptYoutube() throws Exception {
		MainActivity activity = (MainActivity) AppStart.launch(true);
		WebView web = activity.getWebView();
		EditText box = activity.findViewById(R.id.searchbox);
		box.setText("example.com");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("http://example.com", shadowOf(web).getLastLoadedUrl());
		assertEquals("http://example.com", box.getText().toString());
		// Reports the page start as the WebView would, before any video is detected on the page.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://example.com", null);
		download(activity, VIDEO, "video/mp4");
		remove(activity, 0);
		download(activity, VIDEO, "video/mp4");
		// The video was removed and then reported again on the same page, so the page's detection
		// set refuses it and the count stays 0.
		assertEquals("0", text(activity, R.id.downloadCount));
		// The same address again: the page's videos count as new.
		activity.findViewById(R.id.loadUrl).performClick();
		download(activity, VIDEO, "video/mp4");
		assertEquals("1", text(activity, R.id.downloadCount));

		box.setText("m.youtube.com/watch?v=1");
		activity.findViewById(R.id.loadUrl).performClick();
		assertEquals(activity.getString(R.string.youtubemessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("http://example.com", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void deleteUrlClearsAddress() throws Exception {
		MainActivity activity = (MainActivity) AppStart.launch(true);
		EditText box = activity.findViewById(R.id.searchbox);
		box.setText("example.com");
		activity.findViewById(R.id.deleteURL).performClick();
		// The delete button empties the typed text.
		assertEquals("", box.getText().toString());
	}

	@Test
	public void refreshReloadsPage() throws Exception {
		MainActivity activity = (MainActivity) AppStart.launch(true);
		download(activity, VIDEO, "video/mp4");
		remove(activity, 0);
		// One reload is recorded, and after it the removed video is accepted again (count 1), so a
		// reload also clears the page's detections.
		activity.findViewById(R.id.refresh).performClick();
		assertEquals(1, shadowOf(activity.getWebView()).getReloadInvocations());
		download(activity, VIDEO, "video/mp4");
		assertEquals("1", text(activity, R.id.downloadCount));
	}

	@Test
	public void backCollapsesPanelThenLeavesVideoThenGoesBack() throws Exception {
		MainActivity activity = (MainActivity) AppStart.launch(true);
		VideoWebView web = (VideoWebView) activity.getWebView();
		ShadowWebView shadow = shadowOf(web);
		// Two history entries, with b.com current, so goBack has a page to return to.
		shadow.pushEntryToHistory("http://a.com/");
		shadow.pushEntryToHistory("http://b.com/");
		// A fullscreen video is shown and the panel expanded, so back has three steps to undo in
		// order.
		shadow.getWebChromeClient().onShowCustomView(new View(activity), () -> { });
		SlidingUpPanelLayout panel = expandPanel(activity);

		// The first back collapses the panel and leaves the video up.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		slide(activity);
		assertEquals(PanelState.COLLAPSED, panel.getPanelState());
		assertTrue(web.isShowingVideo());
		// The second back leaves fullscreen without navigating.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(web.isShowingVideo());
		assertEquals(0, shadow.getGoBackInvocations());
		// The third back goes to the previous page.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("http://a.com/", web.getUrl());
	}

	@Test
	public void detectsPageAndDownloadVideosOnce() throws Exception {
		MainActivity activity = (MainActivity) AppStart.launch(true);
		WebView web = activity.getWebView();
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onLoadResource(web, "http://cdn.example.com/intro.mp4");
		// A .mp4 resource load is detected and announced with a toast.
		assertEquals("Video is detected", ShadowToast.getTextOfLatestToast());
		download(activity, VIDEO, "video/mp4");
		// The same URL twice counts once.
		download(activity, VIDEO, "video/mp4");
		// A stylesheet and a zip download are ignored, since neither is video by extension or by
		// MIME type.
		client.onLoadResource(web, "http://example.com/style.css");
		download(activity, "http://example.com/file.zip", "application/zip");
		assertEquals("2", text(activity, R.id.downloadCount));
		// Two toasts, one for each accepted video and none for the duplicate.
		assertEquals(2, ShadowToast.shownToastCount());
		// Row 1 holds the second video, so the list keeps arrival order.
		View row = row(activity, 1);
		assertEquals("clip-720p.mp4", ((TextView) row.findViewById(R.id.download_name)).getText().toString());
		// The info line shows the quality, four spaces, then the formatted size.
		assertEquals("720p    2.0 MB", ((TextView) row.findViewById(R.id.download_info)).getText().toString());
	}

	@Test
	public void pullUpHintHidesWhilePanelSlides() throws Exception {
		MainActivity activity = (MainActivity) AppStart.launch(true);
		View hint = activity.findViewById(R.id.pullUpImage);
		SlidingUpPanelLayout panel = expandPanel(activity);
		// The hint is hidden while the panel is expanded and visible again once it collapses.
		assertEquals(View.INVISIBLE, hint.getVisibility());
		panel.setPanelState(PanelState.COLLAPSED);
		slide(activity);
		assertEquals(View.VISIBLE, hint.getVisibility());
	}

	@Test
	public void removesVideoFromPanel() throws Exception {
		MainActivity activity = (MainActivity) AppStart.launch(true);
		download(activity, VIDEO, "video/mp4");
		download(activity, "http://cdn.example.com/other.mp4", "video/mp4");
		ListView list = activity.findViewById(R.id.listview1);
		// A recycled row points at the item it shows now.
		list.getAdapter().getView(1, row(activity, 0), list).findViewById(R.id.current_download_context_image).performClick();
		assertEquals("Video is removed", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(activity, R.id.downloadCount));
		assertEquals(1, list.getAdapter().getCount());
		// The clip remains as the only row.
		assertEquals("clip-720p.mp4", ((TextView) row(activity, 0).findViewById(R.id.download_name)).getText().toString());

		SlidingUpPanelLayout panel = expandPanel(activity);
		// Removing the last video while the panel is open collapses the panel.
		remove(activity, 0);
		slide(activity);
		assertEquals("0", text(activity, R.id.downloadCount));
		assertEquals(PanelState.COLLAPSED, panel.getPanelState());
	}

	@Test
	public void fullscreenVideoShowsAndLeaves() throws Exception {
		MainActivity activity = (MainActivity) AppStart.launch(true);
		WebChromeClient chrome = shadowOf(activity.getWebView()).getWebChromeClient();
		View video = new View(activity);
		boolean[] hidden = new boolean[2];
		// hidden records which of the two callbacks received a hide.
		chrome.onShowCustomView(video, () -> hidden[0] = true);
		View container = activity.findViewById(R.id.webVideoViewContainer);
		assertSame(container, video.getParent());
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.webViewPlaceholder).getVisibility());
		// A second show while one is displayed is refused through its own callback, and the first
		// view stays.
		chrome.onShowCustomView(new View(activity), () -> hidden[1] = true);
		assertTrue(hidden[1]);
		assertFalse(hidden[0]);

		// Hiding calls the first callback, detaches its view and brings back the web view
		// container.
		chrome.onHideCustomView();
		assertTrue(hidden[0]);
		assertNull(video.getParent());
		assertEquals(View.GONE, container.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.webViewPlaceholder).getVisibility());
	}

	@Test
	public void progressAndAddressFollowPage() throws Exception {
		MainActivity activity = (MainActivity) AppStart.launch(true);
		WebView web = activity.getWebView();
		ProgressBar bar = activity.findViewById(R.id.progressbar);
		// Progress under 100 shows the bar at that value; 100 hides it.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(40, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());

		EditText box = activity.findViewById(R.id.searchbox);
		// While the box has focus, a page start leaves the typed text alone.
		box.requestFocus();
		box.setText("exam");
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://a.com/", null);
		assertEquals("exam", box.getText().toString());
		box.setText("b.com");
		// After a load through the button, the box follows the page again on the next page start.
		activity.findViewById(R.id.loadUrl).performClick();
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://b.com/home", null);
		assertEquals("http://b.com/home", box.getText().toString());
	}
}
