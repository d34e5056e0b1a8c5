/*
 * Shows a dialog that lets the user rename a video item and start its download. onCreate fills the
 * name field from the item. The download button runs startDownload, which takes the item's
 * download URL or page URL, enqueues it with LegacyDownloader (HTTPS on API 10 and below) or the
 * platform DownloadManager, and records a positive download id in the local database. When
 * startDownload returns true, onClick adds the item to the shared DownloadQueue and shows a toast.
 * Either button dismisses the dialog, and the cached DownloadManager is cleared on dismiss and
 * back press.
 */
package com.ixridex.freevideodownloader.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixridex.freevideodownloader.R;
import com.ixridex.freevideodownloader.data.model.VideoItem;
import com.ixridex.freevideodownloader.data.model.DownloadQueue;
import com.ixridex.freevideodownloader.database.DownloadInfo;
import com.ixridex.freevideodownloader.database.VideoDatabaseHelper;
import com.ixridex.freevideodownloader.utils.AppUtils;
import com.ixridex.freevideodownloader.utils.LegacyDownloader;
import com.ixridex.freevideodownloader.utils.LegacyDownloader.LegacyDownloadRequest;

public class SaveDownloadDialog extends Dialog implements android.view.View.OnClickListener 
{

	/**
	 * Item being downloaded: its name seeds the input field, and its URL and file name drive
	 * startDownload.
	 */
	private VideoItem item  				= 	null;
	private Context context  				= 	null;
	/**
	 * Filled lazily by getDownloadManager and reset to null on dismiss and back press, so the next
	 * use fetches the service again.
	 */
	private DownloadManager downloadManager = 	null;
	/**
	 * Bound in onCreate and read by startDownload, so startDownload must not run before the
	 * dialog's content is created.
	 */
	private EditText nameInput 				= 	null;
	
	public SaveDownloadDialog(Context context , VideoItem item) 
	{
		super(context);
		this.context	= 	context;
		this.item		=	item;
		setTitle(context.getString(R.string.saveas));
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		downloadManager = null;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_dialog);
		//dialog name input
		nameInput	=	(EditText)findViewById(R.id.dialog_download_name);
		// Pre-fills the item's display name; whatever the user leaves here becomes the download's
		// title.
		nameInput.setText(item.getName());
		
		findViewById(R.id.dialog_discard_image).setOnClickListener(this);
		findViewById(R.id.dialog_download_image).setOnClickListener(this);
	}
	

	/**
	 * Returns false for an unsupported protocol, a storage error or an unexpected Throwable. A null
	 * file name or a non-positive id still return true, so the caller queues the item.
	 */
	@SuppressLint("NewApi")
	public boolean startDownload(View v) 
	{
		
		//get uri
		Uri uri	=	Uri.parse(resolveUrl(item));
		
		//if uri is not null, then download
		if(uri !=null && item.getFileName() !=null) 
		{
			// resolveUrl is evaluated again for the support check; it yields the same string that
			// uri was parsed from.
			if(!AppUtils.isSupportedUrl(resolveUrl(item))) 
			{
				Toast.makeText(context, "Sorry !! this Video protocol is not supported, please download another video.", Toast.LENGTH_LONG).show();
				return false;
			}
			
			String fileName	=	item.getFileName();
			
			String name		=	nameInput.getText().toString();

			// When AppUtils.isEmpty reports the typed name empty, the title falls back to the
			// item's file name.
			if(AppUtils.isEmpty(name)) 
			{
				name		=	fileName;
			}
			
			// This only warns; execution still continues to the enqueue attempt below, whose
			// failure would land in one of the catch blocks.
			if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
	    	{
	    		Toast.makeText(context, "Unable to download.No external storage found.", Toast.LENGTH_LONG).show();
	    	}
			
			try 
			{
				// Stays 0 unless an enqueue returns an id, and only ids above 0 are written to the
				// database.
				long downloadId    =   0;
				
				// HTTPS on Gingerbread MR1 (API 10) and below goes through LegacyDownloader; every
				// other case uses the platform DownloadManager.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 && uri.getScheme().equalsIgnoreCase("https")) 
				{
		    
		    		LegacyDownloadRequest legacyRequest	=	new LegacyDownloadRequest(uri);
		    		legacyRequest.setVisibleInDownloadsUi(true);
		    		legacyRequest.setTitle(name);
		    		// The saved file takes the item's file name in the public Downloads directory;
		    		// the typed name is used only as the title.
		    		legacyRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		    		
		    		LegacyDownloader legacyDownloader	=	new LegacyDownloader(context.getContentResolver(), context.getPackageName());
		    		downloadId =  legacyDownloader.enqueue(legacyRequest);
		    		
				}
				else 
				{
		    		Request request = new Request(uri);
					request.setVisibleInDownloadsUi(true);
					request.setTitle(name);
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
					// Notification visibility goes through setNotificationVisible, which applies
					// it only on API 11 and above.
					setNotificationVisible(request);
					downloadId	=	getDownloadManager().enqueue(request);
				}
				
		    	if(downloadId > 0) 
		    	{
		    		 // The DAO stores this id as a pending row with the current time; the
		    		 // singleton helper is given the application context.
		    		 VideoDatabaseHelper.getInstance(getContext().getApplicationContext()).getDownloadDao().insert(new DownloadInfo(downloadId));
		    	}
		    	
			}
			catch(IllegalStateException e) 
			{
				// Storage-directory failures return false, so onClick does not queue the item.
				Toast.makeText(context, "Failed to get external storage public directory.", Toast.LENGTH_LONG).show();
				return false;
			} 
			catch(SecurityException e) 
			{
				Toast.makeText(context, "Failed to get external storage public directory.", Toast.LENGTH_LONG).show();
				return false;
			}
			catch(Throwable th) 
			{
				// Any other Throwable, errors included, also returns false after a generic toast.
				Toast.makeText(context, "We are unable to download this video, please try again.", Toast.LENGTH_LONG).show();
				return false;
			}
			 
		}

		return true;
	}
	
	/**
	 * Prefers the item's dedicated download URL when it has one, otherwise its page URL.
	 */
	private String resolveUrl(VideoItem vi) 
	{
		if(vi.hasDownloadUrl()) 
		{
			return vi.getDownloadUrl();
		}
		else 
		{
			return vi.getUrl();
		}
	}
	
	//show the download notification on API 11 and above
	@SuppressLint("NewApi")
	public void setNotificationVisible(Request request) 
	{
		// setNotificationVisibility exists only from Honeycomb (API 11); the check keeps older
		// devices from calling it.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) 
		{
			request.setNotificationVisibility(Request.VISIBILITY_VISIBLE);
		}
	}
	
	//get download manager
	public DownloadManager getDownloadManager() 
	{
		if(downloadManager == null) 
		{
			downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		}
		return downloadManager;
	}
	
	@Override
	public void onClick(View v) 
	{
			switch(v.getId()) 
			{
				case R.id.dialog_discard_image :
					SaveDownloadDialog.this.dismiss();
					break;
					
				case R.id.dialog_download_image :
					// Only a true result adds the item to the shared queue and shows the
					// confirmation; the dialog is dismissed either way.
					if (startDownload(v))
					{
						//add item to the download queue
						DownloadQueue.getInstance().add(item);
						Toast.makeText(context, context.getString(R.string.submitted_download),Toast.LENGTH_SHORT).show();
					}
					SaveDownloadDialog.this.dismiss();
					break;
					
				default :
					break;
			}
	}

	@Override
	public void dismiss() 
	{
		// Drops the cached manager before the base dismiss runs.
		downloadManager	=	null;
		super.dismiss();
	}
	
}
