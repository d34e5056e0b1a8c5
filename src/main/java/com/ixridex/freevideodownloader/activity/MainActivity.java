/*
 * Runs the main browsing screen: a VideoWebView fills the page, a URL box above it drives
 * navigation, and a sliding-up panel lists videos held in the DownloadQueue singleton. Each change
 * to the list goes to both the queue and downloadAdapter, and updateDownloadCount then refreshes
 * the badge and collapses the panel once the queue is empty. Tapping a row opens a
 * SaveDownloadDialog. When it closes, onDismiss checks the queue to decide whether to drop the row
 * and whether to show a StartApp or MobileCore ad. Below KitKat a HideRunnable is posted four
 * seconds after each resume and removed on pause.
 */
package com.ixridex.freevideodownloader.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ironsource.mobilcore.MobileCore;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.ixridex.freevideodownloader.R;
import com.ixridex.freevideodownloader.ads.AdManager;
import com.ixridex.freevideodownloader.adapter.CurrentDownloadAdapter;
import com.ixridex.freevideodownloader.data.model.DownloadQueue;
import com.ixridex.freevideodownloader.data.model.VideoItem;
import com.ixridex.freevideodownloader.ui.VideoWebView;
import com.ixridex.freevideodownloader.utils.AppUtils;
import com.ixridex.freevideodownloader.utils.HideRunnable;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements DialogInterface.OnDismissListener, View.OnClickListener {

	/**
	 * Declared as a plain WebView but always built as a VideoWebView in setupWebView, which the
	 * casts in onPause and onKeyDown rely on.
	 */
	private WebView webView;

	private FrameLayout webViewContainer;

	private ProgressBar progressBar = null;

	private EditText searchBox = null;

	private HideRunnable hideRunnable = null;

	private Handler handler = new Handler();

	/**
	 * Set false when the search box gains focus, after the URL text is cleared and before the
	 * homepage loads. Set true after a navigation or a Back step through history. Other code reads
	 * it through isSearchFocusLost.
	 */
	private boolean searchFocusLost = true;

	private SharedPreferences prefs = null;

	private TextView downloadCountView;

	private SlidingUpPanelLayout slidingLayout;

	/**
	 * Set from outside through setCurrentUrl and passed as the first argument to
	 * DownloadQueue.addVideo for each detected video.
	 */
	private String currentUrl;

	private CurrentDownloadAdapter downloadAdapter;

	/**
	 * The video whose save dialog is open; onDismiss reads it, and removeSelectedVideo clears it.
	 */
	private VideoItem selectedVideo;

	/**
	 * Starts true and is set false by the first click handled in onClick. Only after that does
	 * losing focus in the search box set searchFocusLost to true.
	 */
	private boolean clickedButton = true;

	public void setCurrentUrl(String url) {
		this.currentUrl = url;
	}

	public String getCurrentUrl() {
		return currentUrl;
	}

	public boolean isSearchFocusLost() {
		return searchFocusLost;
	}

	@Override
	public void onBackPressed() {
		// An expanded or anchored panel is collapsed and the press ends there. Otherwise StartApp
		// sees the press before the default Back handling.
		if (slidingLayout != null && (slidingLayout.getPanelState() == (PanelState.EXPANDED) || slidingLayout.getPanelState() == (PanelState.ANCHORED))) {
			slidingLayout.setPanelState(PanelState.COLLAPSED);
		} else {
			startAppAd.onBackPressed();
			super.onBackPressed();
		}
	}

	/**
	 * The runnable is only created below KitKat, so cancelling is limited to the same versions.
	 */
	private void cancelHideRunnable() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			handler.removeCallbacks(hideRunnable);
		}
	}

	/**
	 * Shows the ad already loaded and then loads the next one, so the following call has an ad
	 * ready.
	 */
	private void refreshAds() {
		startAppAd.showAd();
		startAppAd.loadAd();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			// Fullscreen video is closed before the WebView is paused.
			if (((VideoWebView) webView).isShowingVideo()) {
				((VideoWebView) webView).hideVideo();
			}
			webView.onPause();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				cancelHideRunnable();
			} 
			startAppAd.onPause();
		}
	}

	/**
	 * Built with this at field initialisation, before onCreate runs. adCounter picks which ad
	 * network comes next. dismissCounter counts dialog closes that left the video queued.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	private int adCounter = 0;
	private int dismissCounter = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		startAppAd.onResume();
		if (webView != null) {
			webView.onResume();
			// Posts again the hide task that onPause removed.
			postHideRunnable();
		}
		AdManager.refreshOffers();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Reads the count from the shared queue each time the activity comes back to the front.
		updateDownloadCount();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is removed from its container before destroy. Any error during teardown is
		// ignored, so onDestroy does not throw.
		try {
			if (webView != null) {
				webView.clearCache(true);
				webViewContainer.removeView(webView);
				webView.destroy();
				webView = null;
				webViewContainer = null;
			}
		} catch (Throwable e) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A failed StartApp init is swallowed so the screen still starts.
			StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);
		} catch (Throwable e) {

		}
		// initAds runs MobileCore init once, guarded by AdManager.initialized. The app-start ad
		// only shows if that init succeeded.
		AdManager.initAds(MainActivity.this);
		AdManager.showAppStartAd(MainActivity.this);

		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.browse_videos, null);
		frameLayout.addView(view);

		slidingLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
		final ImageView pullUpImage = (ImageView) view.findViewById(R.id.pullUpImage);
		// The pull-up hint hides as soon as the panel moves and comes back only when the panel is
		// fully collapsed.
		slidingLayout.setPanelSlideListener(new PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				pullUpImage.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onPanelExpanded(View panel) {

			}

			@Override
			public void onPanelCollapsed(View panel) {
				pullUpImage.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPanelAnchored(View panel) {

			}

			@Override
			public void onPanelHidden(View panel) {

			}
		});

		// setupDownloadList runs first because it assigns downloadAdapter and downloadCountView,
		// which addVideo and updateDownloadCount use.
		setupDownloadList(view);
		setupWebView(savedInstanceState);
		// The system download manager package must be enabled. If it is not, a dialog offers to
		// open its settings page.
		if (!isDownloadServiceEnabled()) {
			showDownloadServiceDisabledDialog();
		}
	}

	/**
	 * Alternates between the two networks. With adCounter 0, 2, 4 the StartApp ad shows; with 1,
	 * 3, 5 the MobileCore interstitial shows with the button-click trigger.
	 */
	private void showNextAd() {
		if (adCounter % 2 == 0) {
			refreshAds();
		} else {
			AdManager.showInterstitial(MainActivity.this, MobileCore.AD_UNIT_SHOW_TRIGGER.BUTTON_CLICK);
		}
		adCounter++;
	}

	private void setupDownloadList(View view) {
		final ListView downloadList = (ListView) view.findViewById(R.id.listview1);
		// The adapter starts from the videos already in the shared queue. A list AppUtils reports
		// as empty is swapped for a new ArrayList the adapter can add to.
		List<VideoItem> list = DownloadQueue.getInstance().getVideos();
		if (AppUtils.isEmpty(list)) {
			list = new ArrayList<VideoItem>();
		}
		downloadAdapter = new CurrentDownloadAdapter(this, R.layout.current_download_row_layout, list);
		downloadList.setAdapter(downloadAdapter);
		downloadCountView = (TextView) view.findViewById(R.id.downloadCount);
		downloadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VideoItem item = (VideoItem) parent.getItemAtPosition(position);
				if (item != null) {
					selectedVideo = item;
					// Records the tapped row so onDismiss knows which video the dialog was about.
					showDownloadDialog();
				}
			}
		});
	}

	private void showDownloadDialog() {
		Dialog dialog = new SaveDownloadDialog(MainActivity.this, selectedVideo);
		// Registering this activity means onDismiss runs when the dialog closes, whatever way it
		// is closed.
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	private void showDownloadServiceDisabledDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		// The dialog cannot be cancelled by touching outside it. Yes opens the app-details screen
		// for the downloads provider so the user can turn it back on.
		builder.setMessage(getResources().getString(R.string.downloadservicedisabled)).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startActivity(AppUtils.getAppDetailsIntent(MainActivity.this, "com.android.providers.downloads"));
						dialog.cancel();
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private SharedPreferences getPreferences() {
		// The private preferences file is opened once and cached in prefs.
		if (prefs == null) {
			prefs = getSharedPreferences("com.ixridex.freevideodownloader.preferences", MODE_PRIVATE);
		}
		return prefs;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest one.
		setIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void setupWebView(Bundle savedInstanceState) {
		// Views, listeners and the WebView are built only when no WebView exists yet. The view is
		// then attached, and either the saved state is restored or the homepage loads.
		if (webView == null) {
			webViewContainer = (FrameLayout) findViewById(R.id.webViewPlaceholder);
			searchBox = (EditText) findViewById(R.id.searchbox);
			searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						searchFocusLost = false;
					} else {
						if (!clickedButton) {
							searchFocusLost = true;
						}
					}
				}
			});
			// Below KitKat only, the helper that postHideRunnable schedules.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				hideRunnable = new HideRunnable(MainActivity.this);
			}
			progressBar = (ProgressBar) findViewById(R.id.progressbar);
			progressBar.setMax(100);

			searchBox.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event) {
					// Only the Enter key-down navigates and returns true to consume it. The key-up
					// and all other keys pass through.
					if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
						String url = ((EditText) view).getText().toString();
						MainActivity.this.navigateTo(url, true);
						return true;
					}
					return false;
				}
			});

			findViewById(R.id.loadUrl).setOnClickListener(this);
			findViewById(R.id.deleteURL).setOnClickListener(this);
			findViewById(R.id.iconDrawer).setOnClickListener(this);

			// The VideoWebView gets the page placeholder, a separate container for fullscreen
			// video, and the progress bar.
			webView = new VideoWebView(this, webViewContainer, (FrameLayout) findViewById(R.id.webVideoViewContainer), progressBar);
		}
		webViewContainer.addView(webView);
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			loadHomepage();
		}
	}

	private void loadHomepage() {
		String urlToLoad = "google.com";
		SharedPreferences preferences = getPreferences();
		if (preferences != null) {
			urlToLoad = preferences.getString("prefshomepage", urlToLoad);
		}
		if (AppUtils.isEmpty(urlToLoad)) {
			urlToLoad = "google.com";
		}
		searchFocusLost = false;
		webView.loadUrl(addHttpPrefix(urlToLoad));
	}

	public String addHttpPrefix(String urlToFix) {
		String result = urlToFix;
		// The test is only whether the text starts with the four letters http, so https addresses
		// are left as they are. Null passes through unchanged.
		if (result != null && !result.startsWith("http")) {
			result = "http://" + result;
		}
		return result;
	}

	public WebView getWebView() {
		return webView;
	}

	public void postHideRunnable() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// Runs the hide task 4000 ms, that is four seconds, after posting.
			handler.postDelayed(hideRunnable, 4000);
		}
	}

	public void addVideo(final VideoItem item) {
		if (item != null) {
			// The adapter and the toast change only when the queue accepts the video. The badge is
			// refreshed either way.
			if (DownloadQueue.getInstance().addVideo(currentUrl, item)) {
				downloadAdapter.add(item);
				downloadAdapter.notifyDataSetChanged();
				Toast.makeText(MainActivity.this, "Video is detected", Toast.LENGTH_SHORT).show();
			}
			updateDownloadCount();
		}
	}

	public void updateDownloadCount() {
		// With an empty queue the badge shows 0 and the panel collapses.
		if (DownloadQueue.getInstance().getCount() >= 1) {
			if (downloadCountView != null) {
				downloadCountView.setText(String.valueOf(DownloadQueue.getInstance().getCount()));
			}
		} else {
			downloadCountView.setText(String.valueOf(0));
			slidingLayout.setPanelState(PanelState.COLLAPSED);
		}
	}

	public void clearUrlText(View view) {
		searchBox.setText("");
	}

	public void refereshWebView(View view) {
		if (searchBox.getText() != null) {
			webView.reload();
			// Passing true clears the queue cache on every Android version.
			clearDownloadsCache(true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves WebView history into the bundle, which setupWebView or onRestoreInstanceState
		// later restores.
		webView.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		webView.restoreState(savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (webView != null) {
			webView.stopLoading();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in this order: collapse an open panel, close fullscreen video, then step
		// back through page history. Only when none applies does the default handling, and so
		// onBackPressed, run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (slidingLayout != null && (slidingLayout.getPanelState() == (PanelState.EXPANDED) || slidingLayout.getPanelState() == (PanelState.ANCHORED))) {
				slidingLayout.setPanelState(PanelState.COLLAPSED);
				return true;
			} else if (webView != null && ((VideoWebView) webView).isShowingVideo()) {
				((VideoWebView) webView).hideVideo();
				return true;
			} else {
				if (webView != null && webView.canGoBack()) {
					searchFocusLost = true;
					webView.goBack();
					// Passing false clears the queue cache only on KitKat and later.
					clearDownloadsCache(false);
					return true;
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	public void deleteCurrentVideo(View view) {
		// Each row's delete view carries its position as an Integer tag under the
		// current_download_context_image key.
		VideoItem item = downloadAdapter.getItem((Integer) view.getTag(R.id.current_download_context_image));
		if (item != null) {
			DownloadQueue.getInstance().removeVideo(item);
			downloadAdapter.remove(item);
			downloadAdapter.notifyDataSetChanged();
			Toast.makeText(MainActivity.this, "Video is removed", Toast.LENGTH_SHORT).show();
			updateDownloadCount();
		}
	}

	@Override
	public void onClick(View v) {
		// BaseActivity handles the click first. This method then deals with the two URL-bar
		// buttons.
		super.onClick(v);
		clickedButton = false;
		switch (v.getId()) {
		case R.id.loadUrl:
			Editable searchText = searchBox.getText();
			if (searchText != null) {
				navigateTo(searchText.toString(), true);
			}
			break;
		case R.id.deleteURL:
			searchBox.setText("");
			searchFocusLost = false;
			break;
		}
	}

	public void loadUrl(View v) {
		Editable searchText = searchBox.getText();
		if (searchText != null) {
			loadSearchText(searchText.toString());
		}
	}

	public void loadSearchText(String text) {
		navigateTo(text, false);
	}

	public void navigateTo(String url, boolean fromInput) {
		if (url != null) {
			// Any URL containing youtube only shows a message dialog and is not loaded.
			if (url.contains("youtube")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setMessage(getResources().getString(R.string.youtubemessage)).setCancelable(false)
						.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				url = addHttpPrefix(url);
				String currentUrl = webView.getUrl();
				// Reloading the page already shown clears the queue cache on all versions. A new
				// page clears it only on KitKat and later.
				if (currentUrl != null && currentUrl.equals(url)) {
					clearDownloadsCache(true);
				} else {
					clearDownloadsCache(false);
				}
				searchBox.setText(url);
				webView.loadUrl(url);
				// Set after the load starts and the keyboard is hidden, so this navigation counts
				// as leaving the search box.
				searchFocusLost = true;
				hideKeyboard();
			}
		}
	}

	private void hideKeyboard() {
		// Errors while hiding the keyboard are ignored.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
		} catch (Throwable e) {
			 
		}
	}

	private void clearDownloadsCache(boolean filterIfSame) {
		// filterIfSame true always clears the cache. False clears it only on API 19 and later, so
		// below KitKat videos found earlier are kept.
		if (filterIfSame || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			DownloadQueue.getInstance().clearCache();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// If the queue no longer holds the video's id, the row is removed and an ad follows. If it
		// is still queued, an ad shows only on every second such close: dismissCounter 1 gives
		// none, 2 gives one.
		if (selectedVideo != null) {
			if (!DownloadQueue.getInstance().contains(selectedVideo.getId(), false)) {
				removeSelectedVideo();
				showNextAd();
			} else {
				dismissCounter++;
				if (dismissCounter % 2 == 0) {
					showNextAd();
				}
			}
		}
	}

	public void removeSelectedVideo() {
		// Removes the video from the queue and the adapter together so the two stay in step, then
		// clears the selection and refreshes the badge.
		DownloadQueue.getInstance().removeVideo(selectedVideo);
		downloadAdapter.remove(selectedVideo);
		downloadAdapter.notifyDataSetChanged();
		selectedVideo = null;
		updateDownloadCount();
	}

	public boolean isDownloadServiceEnabled() {
		// Any of the three disabled states counts as off. The default and enabled states count as
		// on.
		int enabled = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
		return enabled != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER && enabled != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
				&& enabled != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
	}

	@Override
	public int getSelectedMenuItem() {
		return 0;
	}
}
