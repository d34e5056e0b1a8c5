/*
 * Shows the settings screen: it inflates the settings layout into the base content frame, routes
 * drawer-icon clicks to the activity, and adds a SettingsFragment to the inner settings container
 * on first creation only.
 */
package com.ixridex.freevideodownloader.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ixridex.freevideodownloader.R;

public class AppSettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then attached by addView, so the layout sits inside the
		// shared content frame.
		View view = inflater.inflate(R.layout.settings, null);
		frameLayout.addView(view);

		View drawerIcon = findViewById(R.id.iconDrawer);
		drawerIcon.setOnClickListener(this);

		// After a configuration change the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame_settings, new SettingsFragment()).commit();
		}
	}

	@Override
	public int getSelectedMenuItem() {
		return 2;
	}

}
