/*
 * Binds a list of DrawerItem objects to navigation drawer rows, one row per list element. getView
 * reuses a recycled row when it is given one and otherwise inflates app_drawer_list_item. It then
 * sets the icon and title and shows or hides a counter.
 */
package com.ixridex.freevideodownloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixridex.freevideodownloader.R;
import com.ixridex.freevideodownloader.data.model.DrawerItem;

import java.util.ArrayList;

/**
 * Adapter class for Application's Navigation Drawer items
 * 
 */
public class AppDrawerAdapter extends BaseAdapter 
{
	
	private Context context						=	null;
	private ArrayList<DrawerItem> items			=	null;
	
	public AppDrawerAdapter(Context context, ArrayList<DrawerItem> items) 
	{
		this.context	= 	context;
		this.items		=	items;
	}
	
	@Override
	public int getCount() 
	{
		return items.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The position doubles as the row id, so ids shift whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{
		
		if (view == null) 
		{
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view 					 = mInflater.inflate(R.layout.app_drawer_list_item, null);
		}

		// No view holder is kept, so the three child views are looked up on every bind.
		ImageView icon	=	(ImageView) view.findViewById(R.id.icon);
		TextView title	=	(TextView) view.findViewById(R.id.title);
		TextView count	=	(TextView) view.findViewById(R.id.counter);

		icon.setImageResource(items.get(position).getIconResource());        
		title.setText(items.get(position).getTitle());
		
		// The counter is set to GONE when not wanted, so a recycled row never keeps an earlier
		// item's count.
		if(items.get(position).isCounterVisible())
		{
			count.setText(items.get(position).getCount());
			count.setVisibility(View.VISIBLE);
		}
		else
		{
			count.setVisibility(View.GONE);
		}
		
		return view;
		
	}
	
	
}
