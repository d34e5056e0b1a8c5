/*
 * Reads and writes one string, the home page, under the key prefshomepage in a private preferences
 * file whose name the tests also read. The box is filled in onCreateView and written back in
 * onPause, so the view must exist before the fragment pauses.
 */
package com.ixridex.freevideodownloader.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixridex.freevideodownloader.R;

/**
 * Edits the home page that MainActivity loads on start. The text is saved as the user leaves the
 * screen.
 */
public class SettingsFragment extends Fragment {

	private EditText homepageInput;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_fragment, container, false);
		homepageInput = (EditText) view.findViewById(R.id.homepage);
		// Empty when nothing has been saved yet.
		homepageInput.setText(getPreferences().getString("prefshomepage", ""));
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// commit writes synchronously, so the value is stored before the next screen reads it; an
		// empty box saves an empty string, which BrowserTest expects to fall back to the default
		// home page.
		getPreferences().edit().putString("prefshomepage", homepageInput.getText().toString()).commit();
	}

	private SharedPreferences getPreferences() {
		// The tests read this same file name, so a change here must be made there too.
		return getActivity().getSharedPreferences("com.ixridex.freevideodownloader.preferences", Context.MODE_PRIVATE);
	}
}
