/*
 * Immutable value for one detected video. The constructor takes id from url and name from
 * fileName, so each of those pairs always holds the same value, and DownloadQueue compares items
 * by id alone.
 */
package com.ixridex.freevideodownloader.data.model;

/**
 * A video detected on a page. The id is the video's URL, so the same video found twice compares
 * equal in DownloadQueue.
 */
public class VideoItem {

	private final String id;

	private final String name;

	private final String fileName;

	private final String url;

	private final String downloadUrl;

	private final String quality;

	private final long size;

	/**
	 * downloadUrl is null for a video the page only plays. quality is empty and size 0 when
	 * unknown.
	 */
	public VideoItem(String url, String downloadUrl, String fileName, String quality, long size) {
		this.id = url;
		this.url = url;
		this.downloadUrl = downloadUrl;
		this.fileName = fileName;
		this.name = fileName;
		this.quality = quality;
		this.size = size;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFileName() {
		return fileName;
	}

	public String getUrl() {
		return url;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public boolean hasDownloadUrl() {
		// An empty string counts as no download URL, the same as null.
		return downloadUrl != null && downloadUrl.length() > 0;
	}

	public String getQuality() {
		return quality;
	}

	public long getSize() {
		return size;
	}
}
