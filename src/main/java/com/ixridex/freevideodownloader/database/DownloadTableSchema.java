/*
 * Holds the CREATE TABLE statement for videoDownloadInfo: an integer primary key, integer
 * downloadId and status columns, a text timestamp, and further text detail columns.
 * VideoDatabaseHelper runs it, and DownloadInfoDao writes only downloadId, status and timestamp.
 */
package com.ixridex.freevideodownloader.database;

/**
 * Application's Table Schema 
 */
public class DownloadTableSchema 
{

	public static String createTableSql	=	 "CREATE TABLE "
												+	"videoDownloadInfo" 
												+	"("
												+	"id"  	+ " INTEGER PRIMARY KEY,"
												+	"downloadId" + " INTEGER," 					//download id
												+   "status" + " INTEGER," 					//status 
												+	"timestamp" + " TEXT," 					// time stamp
												//details
												+   " description" + " TEXT," 
												+   " localfilename" + " TEXT,"
												+   " localdownloadUri" + " TEXT,"
												+   " localfinalUri" + " TEXT,"
												+   " mediaproviderui" + " TEXT,"
												+   " mediatype" + " TEXT,"
												+   " reason" + " TEXT,"
												+   " sizeInBytes" + " TEXT,"
												+   " uri" + " TEXT"
												+ ")";
	
}
