/*
 * Opens the SQLite database "vivaviddb" at version 1 through a process-wide singleton that is
 * created under double-checked locking and opened writable at once. getDownloadDao lazily builds
 * one DownloadInfoDao over the writable database. Both onCreate and onUpgrade run the schema's
 * CREATE TABLE statement.
 */
package com.ixridex.freevideodownloader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper class for Application
 *
 */
public class VideoDatabaseHelper extends SQLiteOpenHelper 
{

	/**
	 * volatile makes the double-checked creation publish a fully built helper to other threads.
	 */
	private static volatile VideoDatabaseHelper instance     =   null;
    private DownloadInfoDao downloadDao             =   null;
	private SQLiteDatabase database 				=	null;

	private VideoDatabaseHelper(Context context) 
	{
		super(context, "vivaviddb", null, 1);
	}
	
	public static VideoDatabaseHelper getInstance(Context context) 
	{
		/*
		 * if instance is null, create new database helper object , create writable database object and return helper obj
		 */
		if (instance == null) 
		{
			synchronized (VideoDatabaseHelper.class) 
			{
				if (instance == null) 
				{
					// Only the first caller's context is used; contexts passed on later calls are
					// ignored.
					instance 		= 	new VideoDatabaseHelper(context);
					instance.database 		=	instance.getWritableDatabase();
				}
			}
		}
		return instance;
	}
	
	public DownloadInfoDao getDownloadDao()
	{
		if(downloadDao == null)
		{
			// Built once and shared, over the writable database that getWritableDatabase returns
			// for the singleton.
			downloadDao = new DownloadInfoDao(instance.getWritableDatabase());
		}
		return downloadDao;
	}

	/*
	 * execute create table sql statement
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(DownloadTableSchema.createTableSql);
	}

	
	// upgrade sql statement
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL(DownloadTableSchema.createTableSql);
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		if(database !=null) 
		{
			database.close();
		}
		
		if(instance!=null) 
		{
			instance.close();
		}
		super.finalize();
	}

}
