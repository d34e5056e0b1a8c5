/*
 * Browser view that wires its own clients at construction. The download listener and the resource
 * hook both go through detectVideo, which reads a resolution from the URL and hands a VideoItem to
 * MainActivity.addVideo. The chrome client drives the progress bar and moves a page's fullscreen
 * view into videoContainer while it hides webViewContainer. hideVideo reverses that and is shared
 * by the chrome client and outside callers. customView and customViewCallback are always set and
 * cleared together, so isShowingVideo also tells whether a callback is still pending.
 */
package com.ixridex.freevideodownloader.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ixridex.freevideodownloader.R;
import com.ixridex.freevideodownloader.activity.MainActivity;
import com.ixridex.freevideodownloader.data.model.VideoItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The browser's WebView. It reports the videos a page loads or hands off as downloads to
 * MainActivity.addVideo, feeds the progress bar and shows the page's fullscreen video.
 */
public class VideoWebView extends WebView {

	/**
	 * A resolution named in the URL, such as 720p.
	 */
	private static final Pattern QUALITY = Pattern.compile("(?<!\\d)(\\d{3,4}p)(?![a-zA-Z])");

	private final MainActivity activity;

	private final FrameLayout webViewContainer;

	private final FrameLayout videoContainer;

	private final ProgressBar progressBar;

	private View customView = null;

	private WebChromeClient.CustomViewCallback customViewCallback = null;

	@SuppressLint("SetJavaScriptEnabled")
	public VideoWebView(MainActivity activity, FrameLayout webViewContainer, FrameLayout videoContainer, ProgressBar progressBar) {
		super(activity);
		this.activity = activity;
		this.webViewContainer = webViewContainer;
		this.videoContainer = videoContainer;
		this.progressBar = progressBar;
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new VideoWebViewClient());
		setWebChromeClient(new VideoChromeClient());
		setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
				// Only video MIME types become detections, so a zip download, for example, is
				// ignored. Here the URL serves as both the id and the download URL, and
				// contentLength becomes the size.
				if (mimeType != null && mimeType.startsWith("video/")) {
					detectVideo(url, url, URLUtil.guessFileName(url, contentDisposition, mimeType), contentLength);
				}
			}
		});
	}

	public boolean isShowingVideo() {
		return customView != null;
	}

	/**
	 * Takes the fullscreen video down and tells the page's callback.
	 */
	public void hideVideo() {
		if (customView == null) {
			return;
		}
		videoContainer.removeView(customView);
		videoContainer.setVisibility(View.GONE);
		webViewContainer.setVisibility(View.VISIBLE);
		// The callback is copied to a local and the fields are cleared before it is called, so if
		// the page calls back into this view, isShowingVideo already reports false and hideVideo
		// returns early.
		WebChromeClient.CustomViewCallback callback = customViewCallback;
		customView = null;
		customViewCallback = null;
		callback.onCustomViewHidden();
	}

	private void detectVideo(String url, String downloadUrl, String fileName, long size) {
		Matcher matcher = QUALITY.matcher(url);
		String quality = matcher.find() ? matcher.group(1) : "";
		activity.addVideo(new VideoItem(url, downloadUrl, fileName, quality, size));
	}

	private static boolean isVideoFile(String url) {
		// The type is guessed from the URL's file extension alone, so a video served without a
		// video extension is not caught here.
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
		return mimeType != null && mimeType.startsWith("video/");
	}

	private class VideoWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Runs on every page start, before the address box is updated.
			activity.setCurrentUrl(url);
			// The address box follows the page only while the user is not typing in it.
			if (activity.isSearchFocusLost()) {
				((EditText) activity.findViewById(R.id.searchbox)).setText(url);
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			if (isVideoFile(url)) {
				// A resource load carries no size or download URL, so size is 0 and downloadUrl is
				// null, which makes hasDownloadUrl false.
				detectVideo(url, null, URLUtil.guessFileName(url, null, null), 0);
			}
		}
	}

	private class VideoChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
			// The bar hides at 100 and shows again at any lower value, such as 40 when the next
			// page starts.
			progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// A second fullscreen request while one is shown is refused by reporting its own
			// callback as hidden; the first view stays up.
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}
			customView = view;
			customViewCallback = callback;
			videoContainer.addView(view);
			videoContainer.setVisibility(View.VISIBLE);
			webViewContainer.setVisibility(View.GONE);
		}

		@Override
		public void onHideCustomView() {
			hideVideo();
		}
	}
}
