/*
 * Wraps the system DownloadManager for lookups and removals by download id, fetching the service
 * on first use and caching it. findById runs an id-filtered query, copies the first row's
 * description, title, id and status into a new DownloadInfo, and closes the cursor. It returns
 * null when the query yields no cursor or no row.
 */
package com.ixridex.freevideodownloader.database;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import com.ixridex.freevideodownloader.data.model.DownloadStatus;

//helper to interact with downloadmanager
public class DownloadManagerHelper 
{

	private Context context     =   null;
	private DownloadManager downloadManager =   null;
	
	public DownloadManagerHelper(Context context) 
	{
		super();
		this.context = context;
	}
	
	//download manager
	private DownloadManager getDownloadManager() 
	{
	    if(downloadManager ==   null) 
	    {
	    	downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	    }
	    return downloadManager;
	}
	
	public DownloadInfo findById(long downloadId) 
	{
		DownloadInfo downloadInfo        =   null;
		
	    DownloadManager.Query query =   new DownloadManager.Query().setFilterById(downloadId);    // filter by id
	    Cursor cursor   =   getDownloadManager().query(query); // query download manager

	    // A null cursor skips both the copy and the close.
	    if (cursor != null)
	    {
	        if (cursor.moveToFirst()) // move to first
	        {
	        	downloadInfo = new DownloadInfo();
	        	downloadInfo.setDescription(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)));
	        	downloadInfo.setTitle(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE)));
	        	downloadInfo.setDownloadId(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
	        	downloadInfo.setStatus(DownloadStatus.fromValue(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))));
	        }
	        cursor.close();
	    }
	    return downloadInfo;
	}
	

	/**
	 * Returns the count of downloads that DownloadManager.remove reports removed.
	 */
	public int removeByIds(long... ids) 
	{
		return getDownloadManager().remove(ids);
	}
	
}
