/*
 * Shared base of the app's screens. onCreate installs the drawer layout and wires drawer taps,
 * onResume rebuilds the drawer rows with the current count of recorded downloads and checks the
 * row named by the subclass through getSelectedMenuItem, and onClick toggles the drawer from its
 * icon. A subclass must call super.onCreate before it fills R.id.content_frame, because that frame
 * exists only after setContentView here. It must also register this activity as the click listener
 * of its drawer icon for onClick to receive the taps.
 */
package com.ixridex.freevideodownloader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixridex.freevideodownloader.R;
import com.ixridex.freevideodownloader.adapter.AppDrawerAdapter;
import com.ixridex.freevideodownloader.data.model.DrawerItem;
import com.ixridex.freevideodownloader.database.VideoDatabaseHelper;

import java.util.ArrayList;

/**
 * Puts each screen into R.id.content_frame of a DrawerLayout whose drawer lists Browser (0),
 * Downloads (1) and Settings (2), with the current screen marked.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Indexed by drawer position, so its order must match the order in which onResume adds the
	 * rows; tapping row 1, for example, starts DownloadsActivity.
	 */
	private static final Class<?>[] SCREENS = { MainActivity.class, DownloadsActivity.class, AppSettingsActivity.class };

	private DrawerLayout drawerLayout;

	private ListView drawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_drawer_layout);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				drawerLayout.closeDrawer(Gravity.START);
				// Tapping the current screen's own row only closes the drawer; any other row
				// starts that screen's activity.
				if (position != getSelectedMenuItem()) {
					startActivity(new Intent(BaseActivity.this, SCREENS[position]));
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on each resume, so the Downloads counter follows what was recorded meanwhile.
		int recorded = VideoDatabaseHelper.getInstance(getApplicationContext()).getDownloadDao().findDownloads(false).size();
		ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();
		items.add(new DrawerItem(R.drawable.ic_drawer_browser, getString(R.string.browser), false, null));
		// Only the Downloads row shows a counter, and its text is the size of the
		// findDownloads(false) list; Browser and Settings pass null with the counter hidden.
		items.add(new DrawerItem(R.drawable.ic_drawer_downloads, getString(R.string.downloads), true, String.valueOf(recorded)));
		items.add(new DrawerItem(R.drawable.ic_drawer_settings, getString(R.string.settings), false, null));
		drawerList.setAdapter(new AppDrawerAdapter(this, items));
		// The position comes from the subclass, so it must be a valid index into the three rows
		// added above.
		drawerList.setItemChecked(getSelectedMenuItem(), true);
	}

	@Override
	public void onClick(View v) {
		// Only the drawer icon is handled; any other view that uses this listener is ignored.
		if (v.getId() == R.id.iconDrawer) {
			if (drawerLayout.isDrawerOpen(Gravity.START)) {
				drawerLayout.closeDrawer(Gravity.START);
			} else {
				drawerLayout.openDrawer(Gravity.START);
			}
		}
	}

	/**
	 * The drawer position of this screen.
	 */
	public abstract int getSelectedMenuItem();
}
