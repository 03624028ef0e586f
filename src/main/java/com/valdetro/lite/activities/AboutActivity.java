/*
 * Shows the app's name followed by its installed version, and sends clicks to one of two actions.
 * onCreate registers this activity as the click listener for the back image and the suggestion
 * view. onClick then picks the action by view id: back finishes the screen, and suggestion starts
 * SuggestionActivity.
 */
package com.valdetro.lite.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdetro.lite.common.Flurry;
import com.valdetro.lite.main.R;

/**
 * Shows the app's name and version and leads to the suggestion screen.
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Flurry.about();
		this.setContentView(R.layout.about);
		ImageView back = (ImageView) findViewById(R.id.about_back);
		back.setOnClickListener(this);
		findViewById(R.id.about_suggestion).setOnClickListener(this);
		// Stays empty when the package lookup fails, so the title then reads the app name plus a
		// trailing space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView name = (TextView) findViewById(R.id.about_name);
		name.setText(getString(R.string.app_name) + " " + version);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view match no case and do nothing.
		switch (v.getId()) {
			case R.id.about_back:
				finish();
				break;
			case R.id.about_suggestion:
				startActivity(new Intent(this, SuggestionActivity.class));
				break;
		}
	}
}
