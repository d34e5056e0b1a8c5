/*
 * ArrayAdapter that shows each current download as a row with its name and a quality-and-size
 * line. getView keeps a view holder in the row's tag to avoid repeated findViewById calls. It also
 * stores the row position on the context image under that image's id as the key, so code reading
 * the tag can map the image back to an adapter position.
 */
package com.ixridex.freevideodownloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixridex.freevideodownloader.R;
import com.ixridex.freevideodownloader.data.model.VideoItem;
import com.ixridex.freevideodownloader.utils.AppUtils;

import java.util.List;

/**
 * Adapter class for Current Download tabs ListView
 * 
 */
public class CurrentDownloadAdapter extends ArrayAdapter<VideoItem> 
{

	/**
	 * Holds a row's child views plus the position last bound; it is kept in the row view's tag.
	 */
	private static class CurrentDownloadViewHolder 
	{
		public ImageView contextImage; 
		public TextView nameView; 
		public int position;
		public TextView infoView;
	}
	
	public CurrentDownloadAdapter(Context context, int textViewResourceId,
			List<VideoItem> objects) 
	{
		super(context, textViewResourceId, objects);
	}
	
	@Override
	public View getView(int pos, View view, ViewGroup parent) 
	{
		CurrentDownloadViewHolder holder;
		if(view == null) 
		{
			LayoutInflater inflater 		= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view							= inflater.inflate(R.layout.current_download_row_layout,null,false);
			holder							= new CurrentDownloadViewHolder();
			holder.contextImage				= (ImageView) view.findViewById(R.id.current_download_context_image);
			holder.nameView					= (TextView) view.findViewById(R.id.download_name);
			holder.infoView					= (TextView) view.findViewById(R.id.download_info);
			holder.position					= pos;
			// Tag key is the image's own id, so other tags on the view are left alone.
			holder.contextImage.setTag(R.id.current_download_context_image, Integer.valueOf(pos));
			view.setTag(holder);
		} 
		else 
		{
			holder 							= (CurrentDownloadViewHolder)view.getTag();
			holder.position 				= pos;
			// Recycled rows are re-tagged on every bind, so the image's tag always holds the
			// current position and not the one it was first bound at.
			holder.contextImage.setTag(R.id.current_download_context_image, Integer.valueOf(pos));
			view.setTag(holder);
		}
		
		//set name item
		holder.nameView.setText((getItem(pos).getName()));

		
		// Quality and the size formatted by AppUtils.formatFileSize are joined by four spaces.
		String info		=	getItem(pos).getQuality() + "    " +  AppUtils.formatFileSize(getItem(pos).getSize());
		if(AppUtils.isEmpty(info)) 
		{
			// The info line is hidden only when AppUtils.isEmpty reports the combined string
			// empty.
			holder.infoView.setVisibility(View.GONE);
		}
		else 
		{
			holder.infoView.setVisibility(View.VISIBLE);
			holder.infoView.setText(info);
		}
		
		return view;
	}
	
}
