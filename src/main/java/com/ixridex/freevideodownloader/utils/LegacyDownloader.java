/*
 * Turns a request into column values and inserts them at the downloads provider's content URI; the
 * row URI that comes back carries the new download's id. LegacyDownloadRequest is a builder whose
 * setters return itself. toContentValues writes the destination and hint columns only when a
 * directory was set, and the title only when one was given.
 */
package com.ixridex.freevideodownloader.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Hands a download to the platform's downloads content provider, as DownloadManager itself does.
 * SaveDownloadDialog uses it for https on API 10 and below.
 */
public class LegacyDownloader {

	/**
	 * The provider's URI for the caller's own downloads.
	 */
	private static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

	/**
	 * The provider's destination code for a file URI given in the hint column.
	 */
	private static final int DESTINATION_FILE_URI = 4;

	private final ContentResolver resolver;

	private final String packageName;

	public LegacyDownloader(ContentResolver resolver, String packageName) {
		this.resolver = resolver;
		this.packageName = packageName;
	}

	/**
	 * Returns the download's id, the last segment of the inserted row's URI.
	 */
	public long enqueue(LegacyDownloadRequest request) {
		Uri downloadUri = resolver.insert(CONTENT_URI, request.toContentValues(packageName));
		return Long.parseLong(downloadUri.getLastPathSegment());
	}

	public static class LegacyDownloadRequest {

		private final Uri uri;

		private CharSequence title;

		private Uri destinationUri;

		/**
		 * Defaults to true, so the download is listed unless the caller turns that off.
		 */
		private boolean visibleInDownloadsUi = true;

		public LegacyDownloadRequest(Uri uri) {
			this.uri = uri;
		}

		public LegacyDownloadRequest setVisibleInDownloadsUi(boolean visible) {
			this.visibleInDownloadsUi = visible;
			return this;
		}

		public LegacyDownloadRequest setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		/**
		 * Throws IllegalStateException when the public directory cannot be made.
		 */
		public LegacyDownloadRequest setDestinationInExternalPublicDir(String dirType, String subPath) {
			File directory = Environment.getExternalStoragePublicDirectory(dirType);
			// exists is checked first so an existing directory is accepted; mkdirs also creates
			// any missing parents.
			if (!directory.exists() && !directory.mkdirs()) {
				throw new IllegalStateException("Unable to create directory: " + directory.getAbsolutePath());
			}
			// The destination is a file URI inside the public directory, for example that
			// directory followed by the sub-path clip.mp4.
			destinationUri = Uri.withAppendedPath(Uri.fromFile(directory), subPath);
			return this;
		}

		ContentValues toContentValues(String packageName) {
			ContentValues values = new ContentValues();
			// These column names are the provider's own, so they must not be renamed here.
			values.put("uri", uri.toString());
			values.put("is_public_api", true);
			values.put("notificationpackage", packageName);
			if (destinationUri != null) {
				values.put("destination", DESTINATION_FILE_URI);
				values.put("hint", destinationUri.toString());
			}
			if (title != null) {
				values.put("title", title.toString());
			}
			// Always written, whether or not the setter was called.
			values.put("is_visible_in_downloads_ui", visibleInDownloadsUi);
			return values;
		}
	}
}
