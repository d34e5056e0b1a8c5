/*
 * Single shared instance that holds three things behind one lock: the videos listed in the browser
 * panel, a per-page set of the ids already detected, and the videos sent for download. addVideo
 * consults both the list and the page's set, so a video removed from the panel stays blocked until
 * clearCache empties the sets. contains lets callers ask whether an id is queued for download or
 * still listed. Every public method synchronizes on the instance, and every lookup by id is a
 * linear scan.
 */
package com.ixridex.freevideodownloader.data.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide holder of the videos detected for the panel, of what was detected on which page,
 * and of the videos submitted for download.
 */
public class DownloadQueue {

	/**
	 * Created lazily by getInstance; the tests set this field back to null through reflection so
	 * the next call builds a new one.
	 */
	private static DownloadQueue instance = null;

	private final List<VideoItem> videos = new ArrayList<VideoItem>();

	/**
	 * Page URL to the ids detected on it since the last clearCache.
	 */
	private final Map<String, Set<String>> detectedCache = new HashMap<String, Set<String>>();

	private final List<VideoItem> downloads = new ArrayList<VideoItem>();

	public static synchronized DownloadQueue getInstance() {
		if (instance == null) {
			instance = new DownloadQueue();
		}
		return instance;
	}

	/**
	 * A copy, so the caller's adapter can add and remove on its own list.
	 */
	public synchronized List<VideoItem> getVideos() {
		return new ArrayList<VideoItem>(videos);
	}

	/**
	 * Refuses a video still listed, or already detected on this page since the last clearCache.
	 */
	public synchronized boolean addVideo(String pageUrl, VideoItem item) {
		// Checked first, so a video that is still listed is refused without touching the page's
		// set.
		if (indexOf(videos, item.getId()) >= 0) {
			return false;
		}
		Set<String> detected = detectedCache.get(pageUrl);
		// The first video seen on a page creates that page's set.
		if (detected == null) {
			detected = new HashSet<String>();
			detectedCache.put(pageUrl, detected);
		}
		// Set.add returns false for an id already recorded on this page, for example the same clip
		// reported once by a resource load and once by a download.
		if (!detected.add(item.getId())) {
			return false;
		}
		videos.add(item);
		return true;
	}

	public synchronized int getCount() {
		return videos.size();
	}

	/**
	 * Takes the video off the list only. The cache still remembers it, so the page does not bring
	 * it back before a reload.
	 */
	public synchronized void removeVideo(VideoItem item) {
		int index = indexOf(videos, item.getId());
		if (index >= 0) {
			videos.remove(index);
		}
	}

	public synchronized void clearCache() {
		detectedCache.clear();
	}

	/**
	 * No duplicate check here, so the download list can hold the same id more than once.
	 */
	public synchronized void add(VideoItem item) {
		downloads.add(item);
	}

	/**
	 * True when a video with this id joined the download queue, or, with detected set, when it is
	 * still listed.
	 */
	public synchronized boolean contains(String id, boolean detected) {
		return indexOf(downloads, id) >= 0 || (detected && indexOf(videos, id) >= 0);
	}

	/**
	 * Returns -1 when the id is absent, which callers test with >= 0.
	 */
	private static int indexOf(List<VideoItem> items, String id) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getId().equals(id)) {
				return i;
			}
		}
		return -1;
	}
}
