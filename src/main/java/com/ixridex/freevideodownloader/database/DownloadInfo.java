/*
 * Holds one download's id, status and timestamp, plus a title and description that are filled from
 * DownloadManager. Equality and hashCode use only downloadId, so instances with the same id match
 * in collections whatever their other fields hold.
 */
package com.ixridex.freevideodownloader.database;

import com.ixridex.freevideodownloader.data.model.DownloadStatus;

/**
 * Entity class for application
 *
 */
public class DownloadInfo 
{
	private long downloadId;
	private DownloadStatus status;
	/**
	 * Set only by the three-argument constructor, which the DAO fills with the stored timestamp
	 * text.
	 */
	private String timestamp;

	private String title;

	private String description;

	public DownloadInfo() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public DownloadInfo(long downloadId, String timestamp, DownloadStatus status)
	{
	    this.downloadId         =   downloadId;
	    this.timestamp 			=	timestamp;
	    this.status             =   status;
	}
	
	/**
	 * Id-only constructor; status, timestamp, title and description stay null.
	 */
	public DownloadInfo(long downloadId)
	{
	    this.downloadId         =   downloadId;
	}
	
	public long getDownloadId()
	{
	    return downloadId;
	}
	
	public void setDownloadId(long downloadId)
	{
	    this.downloadId = downloadId;
	}

	@Override
	public boolean equals(Object o)
	{
	    // Compares ids alone and agrees with hashCode, which also uses only the id.
	    return o instanceof DownloadInfo && this.downloadId  ==  ((DownloadInfo)o).getDownloadId();
	}
	
	@Override
	public int hashCode() 
	{
		return ((Long)this.downloadId).hashCode();
	}
	
	public DownloadStatus getStatus()
	{
	    return status;
	}
	
	public void setStatus(DownloadStatus status)
	{
	    this.status     =       status;
	}
}
