/*
 * Maps DownloadManager's integer status codes to enum constants that carry display labels;
 * fromValue turns a cursor's status column into a constant by scanning all five.
 */
package com.ixridex.freevideodownloader.data.model;

import android.app.DownloadManager;

/**
 * DownloadManager's statuses, with the platform's values and the label the downloads screen shows.
 */
public enum DownloadStatus {
	STATUS_PENDING(DownloadManager.STATUS_PENDING, "Pending"),
	STATUS_RUNNING(DownloadManager.STATUS_RUNNING, "Downloading"),
	STATUS_PAUSED(DownloadManager.STATUS_PAUSED, "Paused"),
	STATUS_SUCCESSFUL(DownloadManager.STATUS_SUCCESSFUL, "Completed"),
	STATUS_FAILED(DownloadManager.STATUS_FAILED, "Failed");

	private final int value;

	private final String label;

	private DownloadStatus(int value, String label) {
		this.value = value;
		this.label = label;
	}

	public int getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Returns null for a value DownloadManager does not use.
	 */
	public static DownloadStatus fromValue(int value) {
		// Linear scan over the five constants; the platform codes are distinct, so at most one
		// constant matches.
		for (DownloadStatus status : values()) {
			if (status.value == value) {
				return status;
			}
		}
		return null;
	}
}
