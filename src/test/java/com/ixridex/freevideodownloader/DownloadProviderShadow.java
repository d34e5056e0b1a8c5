/*
 * Overrides two DownloadManager calls over the requests the parent shadow stores. enqueue keeps 0
 * out of the ids it hands back. query turns the ids named in a query into a MatrixCursor that the
 * app can move through.
 */
package com.ixridex.freevideodownloader;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The host's download provider. Robolectric's DownloadManager keeps the requests, but its cursor
 * can be neither positioned nor observed, as a CursorAdapter needs: this one hands the requested
 * rows out as the device's provider does, and numbers them from 1 as it does. Registered in
 * robolectric.properties.
 */
@Implements(DownloadManager.class)
public class DownloadProviderShadow extends ShadowDownloadManager {

	/**
	 * The order here must match the array built in query, which fills COLUMN_LOCAL_URI with the
	 * request's destination; a column added here needs its value at the same place there.
	 */
	private static final String[] COLUMNS = { DownloadManager.COLUMN_ID, DownloadManager.COLUMN_TITLE, DownloadManager.COLUMN_DESCRIPTION, DownloadManager.COLUMN_STATUS,
			DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_URI };

	@Override
	@Implementation
	protected long enqueue(DownloadManager.Request request) {
		long id = super.enqueue(request);
		// When the first id handed out is 0, that request is removed and enqueued again, so the id
		// returned is the parent's next one.
		if (id == 0) {
			super.remove(id);
			id = super.enqueue(request);
		}
		return id;
	}

	@Override
	@Implementation
	protected Cursor query(DownloadManager.Query query) {
		MatrixCursor rows = new MatrixCursor(COLUMNS);
		ShadowQuery filter = Shadow.extract(query);
		for (long id : filter.getIds()) {
			DownloadManager.Request request = getRequest(id);
			// An id that was removed or never enqueued has no request, so it gives no row instead
			// of failing.
			if (request != null) {
				ShadowRequest row = Shadow.extract(request);
				rows.addRow(new Object[] { id, row.getTitle(), row.getDescription(), row.getStatus(), row.getTotalSize(), row.getBytesSoFar(), row.getDestination(), row.getUri() });
			}
		}
		return rows;
	}
}
