/*
 * Downloads screen. It inflates the records list into the base drawer's content frame, reads the
 * download ids the app stored in its database, and asks DownloadManager for the current rows of
 * exactly those ids, which DownloadRecordsAdapter shows. Deleting a row removes the download from
 * DownloadManager and its record from the database, then swaps in a fresh cursor, so the list and
 * the stored ids stay in step.
 */
package com.ixridex.freevideodownloader.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixridex.freevideodownloader.R;
import com.ixridex.freevideodownloader.adapter.DownloadRecordsAdapter;
import com.ixridex.freevideodownloader.database.DownloadInfo;
import com.ixridex.freevideodownloader.database.DownloadInfoDao;
import com.ixridex.freevideodownloader.database.DownloadManagerHelper;
import com.ixridex.freevideodownloader.database.VideoDatabaseHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * Lists DownloadManager's rows for the downloads the app recorded.
 */
public class DownloadsActivity extends BaseActivity {

	private DownloadRecordsAdapter recordsAdapter;

	private DownloadInfoDao downloadDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The record rows load their thumbnails through the image loader.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		// content_frame comes from the layout that BaseActivity set in super.onCreate, so this
		// must run after that call.
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
		View view = getLayoutInflater().inflate(R.layout.my_downloads, null);
		frameLayout.addView(view);
		// BaseActivity.onClick toggles the drawer when this icon is tapped.
		findViewById(R.id.iconDrawer).setOnClickListener(this);

		// Assigned before queryRecords runs on the next line, which reads it.
		downloadDao = VideoDatabaseHelper.getInstance(getApplicationContext()).getDownloadDao();
		// The cursor may be null when nothing is recorded; the same adapter is kept for the
		// screen's life and only its cursor changes.
		recordsAdapter = new DownloadRecordsAdapter(this, queryRecords(), 0);
		((ListView) view.findViewById(R.id.download_records)).setAdapter(recordsAdapter);
	}

	/**
	 * Null when nothing is recorded, since a query without ids would list every download on the
	 * device.
	 */
	private Cursor queryRecords() {
		List<DownloadInfo> recorded = downloadDao.findDownloads(false);
		if (recorded.isEmpty()) {
			return null;
		}
		// Example: three recorded rows give a filter of three ids, and DownloadManager returns
		// rows only for those ids.
		long[] ids = new long[recorded.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = recorded.get(i).getDownloadId();
		}
		DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		return downloadManager.query(new DownloadManager.Query().setFilterById(ids));
	}

	/**
	 * The row's context image: removes that download and queries the list again.
	 */
	public void deleteDownload(View view) {
		Cursor cursor = recordsAdapter.getCursor();
		// The row stores its cursor position as a tag under this id, so the cursor is moved there
		// before the download id is read from it.
		cursor.moveToPosition((Integer) view.getTag(R.id.current_download_context_image));
		long downloadId = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
		// DownloadManager first, then the database record, then a new query, so the refreshed list
		// no longer contains this id; after the last record is gone, queryRecords returns null.
		new DownloadManagerHelper(this).removeByIds(downloadId);
		downloadDao.deleteByDownloadId(downloadId);
		recordsAdapter.changeCursor(queryRecords());
	}

	@Override
	public int getSelectedMenuItem() {
		return 1;
	}
}
