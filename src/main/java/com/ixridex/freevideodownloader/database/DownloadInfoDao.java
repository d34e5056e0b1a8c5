/*
 * Reads and writes the videoDownloadInfo table through a SQLiteDatabase supplied by the caller.
 * insert stores a new row as pending with the current formatted time. updateStatus and
 * deleteByDownloadId match rows by downloadId using bound arguments. The two finders map rows back
 * into DownloadInfo objects holding id, timestamp and status.
 */
package com.ixridex.freevideodownloader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixridex.freevideodownloader.data.model.DownloadStatus;
import com.ixridex.freevideodownloader.utils.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data access object's for SQLite Database
 * 
 */
public class DownloadInfoDao 
{

	/**
	 * Opened and owned by the caller; this class never closes it.
	 */
	private SQLiteDatabase database 		=	null;
	
	public DownloadInfoDao(SQLiteDatabase database) 
	{
		super();
		this.database = database;
	}
	
	public DownloadInfo findByDownloadId(long downloadId)  
	{
	    // Stays null when no row matches.
	    DownloadInfo downloadInfo = null;
	    String selectQuery = "SELECT  * FROM " + "videoDownloadInfo" 
	    					 + " where downloadId ='"+downloadId + "'"; // where condition
	 
	    Cursor cursor = database.rawQuery(selectQuery, null);
	    
	    if (cursor != null && cursor.moveToFirst()) 
	    {
	    	// Only the first matching row is used if several share the id; the id text is parsed
	    	// as an int and then widened to long.
	    	downloadInfo =  new DownloadInfo(
	    										    Integer.parseInt(cursor.getString(cursor.getColumnIndex("downloadId"))),
	                                                cursor.getString(cursor.getColumnIndex("timestamp")),
	                                                DownloadStatus.fromValue(cursor.getInt(cursor.getColumnIndex("status"))));
	    }
	    cursor.close();
	    // return download Info
	    return downloadInfo;
	}
	
	/**
	 * With pending true, only rows whose status equals the pending value are returned; with false,
	 * all rows are. An empty list comes back when nothing matches.
	 */
	public List<DownloadInfo> findDownloads(boolean pending) 
	{
	    List<DownloadInfo> downloadList =   new ArrayList<DownloadInfo>();
	    
	    String selectQuery = "SELECT  * FROM "+"videoDownloadInfo";
	    if(pending) 
	    {
	    	selectQuery +=" where status ='"+DownloadStatus.STATUS_PENDING.getValue()+"'"; // where status is pending
	    }
	 
	    Cursor cursor = database.rawQuery(selectQuery, null);
	    // looping through all rows and adding to list
	    if (cursor != null && cursor.moveToFirst()) 
	    {
	        do 
	        {
	        	DownloadInfo downloadInfo =  new DownloadInfo(
	        											Integer.parseInt(cursor.getString(cursor.getColumnIndex("downloadId"))),
	                                                    cursor.getString(cursor.getColumnIndex("timestamp")),
	                                                    DownloadStatus.fromValue(cursor.getInt(cursor.getColumnIndex("status"))));
	            
	            downloadList.add(downloadInfo); // add to list
	        } 
	        while (cursor.moveToNext());
	    }
	 
	    cursor.close();
	    // return download history list
	    return downloadList;
	}
	

	public void insert(DownloadInfo downloadInfo)
	{
	    ContentValues values =  new ContentValues();
	    values.put("downloadId",  downloadInfo.getDownloadId()); 
	    values.put("timestamp", AppUtils.formatDate(new Date()));
	    // Every insert starts as pending with a fresh timestamp; only the id is read from the
	    // passed object.
	    values.put("status",DownloadStatus.STATUS_PENDING.getValue());
	    // Inserting Row
	    database.insert("videoDownloadInfo", null, values);
	}
	
	/**
	 * Returns the number of rows changed, 0 for an unknown id; the passed object's status must not
	 * be null.
	 */
	public int updateStatus(DownloadInfo downloadInfo) 
	{
	    ContentValues values    =   new ContentValues();
	    values.put("status", downloadInfo.getStatus().getValue());
	 
	    // Update Row
	    return database.update("videoDownloadInfo", values,
	                            "downloadId"
	                            + " = ?",
	                            new String[] { String.valueOf(downloadInfo.getDownloadId()) });
	}
	
	/**
	 * True when at least one row was deleted; all rows sharing the id are removed.
	 */
	public boolean deleteByDownloadId(long downloadId) 
	{
	    return database.delete("videoDownloadInfo", 
	                            "downloadId"
	                            + " = ?",
	                            new String[] { String.valueOf(downloadId) }) > 0;
	}
	
}
