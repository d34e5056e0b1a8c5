/*
 * CursorAdapter that renders rows from a DownloadManager query cursor, reading its title, size,
 * byte-count, status and local-URI columns. newView inflates a row and attaches a
 * RecordViewHolder, and bindView fills it. Running, paused and pending downloads show a progress
 * bar, bytes done over total and a fixed video icon. Other downloads hide the bar, show the total
 * size unless they failed, and load a thumbnail from the local file URI through Universal Image
 * Loader.
 */
package com.ixridex.freevideodownloader.adapter;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixridex.freevideodownloader.R;
import com.ixridex.freevideodownloader.data.model.DownloadStatus;
import com.ixridex.freevideodownloader.utils.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class DownloadRecordsAdapter extends CursorAdapter 
{

	private LayoutInflater inflater =   null;
	/**
	 * Shared thumbnail options: stub, empty and error drawables, memory and disk caching, EXIF
	 * orientation, and corners rounded with a 20-pixel radius.
	 */
	private DisplayImageOptions displayOptions;
	
	/**
	 * Passes flags straight to CursorAdapter, for example FLAG_REGISTER_CONTENT_OBSERVER.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public DownloadRecordsAdapter(Context context, Cursor records,  int flags) 
	{
		super(context, records, flags);
		inflater 		= 	((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		displayOptions	= 	new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub)
														.showImageForEmptyUri(R.drawable.ic_empty)
														.showImageOnFail(R.drawable.ic_error)
														.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
														.displayer(new RoundedBitmapDisplayer(20))
														.build();
	}

	/**
	 * The autoRequery argument is not used; the base constructor always receives false, so the
	 * adapter does not requery the cursor by itself.
	 */
	public DownloadRecordsAdapter(Context context, Cursor records,  boolean autoRequery) 
	{
	    super(context, records, false);
	    inflater        =       ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	    displayOptions	= 		new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub)
														.showImageForEmptyUri(R.drawable.ic_empty)
														.showImageOnFail(R.drawable.ic_error)
														.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
														.displayer(new RoundedBitmapDisplayer(20))
														.build();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
		View view = inflater.inflate(R.layout.my_download_tab_records, null, false);
		// The holder is made once per inflated row and reused by every later bindView on that row.
		view.setTag(new RecordViewHolder(view));
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) 
	{
		
		   RecordViewHolder holder =    (RecordViewHolder) view.getTag();
	
	   String name		=	cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
	   //set name text
	   holder.nameView.setText(name);
	   
	  
       // DownloadManager reports the total size as -1 while it is unknown; the tsize > 0 check
       // below then leaves the bar at 0.
       int tsize		=	cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
       int done			=	cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
       
       int status		=	cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
       // The raw status code is mapped to DownloadStatus, whose label is shown at the end of the
       // bind.
       DownloadStatus ds=	DownloadStatus.fromValue(status);
       
       //show progress
       if(ds.equals(DownloadStatus.STATUS_RUNNING) ||
      		 ds.equals(DownloadStatus.STATUS_PAUSED) ||
      		 ds.equals(DownloadStatus.STATUS_PENDING)) 
       {
    	   
    	   	// Computed only when both values are positive. Otherwise the bar shows 0. The 100L
    	   	// keeps the multiply in long, so done*100 cannot overflow int past about 21 MB.
    	   	// Example: 26214400 of 104857600 bytes gives 25.
    	   	if(done > 0 && tsize > 0) 
    	   	{
    	   		int percentage	=	(int) ((done * 100L)/tsize);
    	   		holder.progressBar.setProgress(percentage);
    	   	}
    	   	else
    	   	{
    	   		holder.progressBar.setProgress(0);
    	   	}

    	   //set visibility and progress
    	   holder.percentView.setText(AppUtils.formatBytes(done) + "/" + AppUtils.formatBytes(tsize));
		   // The progress bar and the bytes text are shown while the separate bytes view stays
		   // hidden.
		   holder.progressBar.setVisibility(View.VISIBLE);
		   holder.percentView.setVisibility(View.VISIBLE);
		   holder.bytesView.setVisibility(View.GONE);
		   // Active rows get a fixed video icon in place of a loaded thumbnail.
		   holder.thumbnail.setImageResource(R.drawable.ic_action_video_pink);
       }
       else 
       {
    	   //hide progress
    	   holder.progressBar.setVisibility(View.GONE);
    	   
    	 // set percent text    
    	   holder.percentView.setText(AppUtils.formatBytes(tsize));
		   
		   // Failed rows hide the size text; other finished rows show the total size.
		   if (ds.equals(DownloadStatus.STATUS_FAILED))
		   {
			   holder.percentView.setVisibility(View.GONE);
		   }
		   else
		   {
			   //set total size and set visibility
			   holder.percentView.setText(AppUtils.formatBytes(tsize));
			   holder.percentView.setVisibility(View.VISIBLE);
		   }


		   // A null local URI makes the loader show ic_empty, as set by showImageForEmptyUri.
		   ImageLoader.getInstance().displayImage(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)), holder.thumbnail, displayOptions);

       }

       //set status
       holder.statusView.setText(ds.getLabel());

	   // Re-set on each bind with the cursor position, so a recycled row's image carries its
	   // current position.
	   holder.contextImage.setTag(R.id.current_download_context_image, Integer.valueOf(cursor.getPosition()));
	   
	}
	
	/**
	 * Cached child views of one record row, found once in newView.
	 */
	private static class RecordViewHolder 
	{
		public ProgressBar progressBar;
		public TextView nameView;
		public TextView percentView;
		public TextView bytesView;
		public TextView statusView;
		public ImageView contextImage;
		private ImageView thumbnail;
		
		public RecordViewHolder(View v) 
		{
				 progressBar	=	(ProgressBar) v.findViewById(R.id.download_manager_progressbar);
				 nameView		=	(TextView) v.findViewById(R.id.download_name);
				 percentView	=	(TextView) v.findViewById(R.id.download_percentage);
				 bytesView		=	(TextView) v.findViewById(R.id.download_bytes);
				 statusView		=	(TextView) v.findViewById(R.id.download_status_actual);
				 contextImage	=	(ImageView) v.findViewById(R.id.current_download_context_image);
				 thumbnail		=	(ImageView) v.findViewById(R.id.thumbnail);
		}
		
	}

	
	
}
