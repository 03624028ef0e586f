/*
 * Settings screen that loads each stored preference into its control and writes it back through
 * Settings as soon as the user changes that control. The theme radio group maps its eight buttons
 * to indices 0 to 7, the encoding spinner stores both its position and the matching name from
 * array, and the history checkbox stores its boolean. The default directory comes from
 * SelectFileActivity, launched with startActivityForResult; onActivityResult saves the returned
 * path and raises Main.isRefresh.
 */
package com.valdetro.lite.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valdetro.lite.common.Flurry;
import com.valdetro.lite.common.Settings;
import com.valdetro.lite.main.Main;
import com.valdetro.lite.main.R;

public class SettingsActivity extends Activity implements View.OnClickListener {
	private EditText path;
	private Button browser;
	/**
	 * Equal to SelectFileActivity.RESULT_CODE, but the two are compared separately in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE = 10000;
	private int type = 0;
	/**
	 * Indexed by the spinner position, so entry i must name the same encoding as row i of
	 * R.array.coding; a position of 8 or more would throw ArrayIndexOutOfBoundsException.
	 */
	private final String[] array = {"UTF-8","GBK","Shift_JIS","EUC_KR","KOI8-R","iso-8859-1","iso-8859-2","iso-8859-5"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Flurry.settings();
		this.setContentView(R.layout.settings);
		ImageView back = (ImageView) findViewById(R.id.settings_back);
		back.setOnClickListener(this);
		RadioGroup theme = (RadioGroup) findViewById(R.id.settings_type);
		RadioButton _default = (RadioButton) findViewById(R.id.settings_default);
		RadioButton django = (RadioButton) findViewById(R.id.settings_django);
		RadioButton eclipse = (RadioButton) findViewById(R.id.settings_eclipse);
		RadioButton emacs = (RadioButton) findViewById(R.id.settings_emacs);
		RadioButton fadeToGrey = (RadioButton) findViewById(R.id.settings_fadeToGrey);
		RadioButton mdultra = (RadioButton) findViewById(R.id.settings_mdultra);
		RadioButton midnight = (RadioButton) findViewById(R.id.settings_midnight);
		RadioButton rdark = (RadioButton) findViewById(R.id.settings_rdark);
		// Stored theme 0 to 7 checks the matching button; any other value falls back to the
		// default button.
		int themeType = Settings.getTheme(this);
		switch (themeType) {
			case 0:
				_default.setChecked(true);
				break;
			case 1:
				django.setChecked(true);
				break;
			case 2:
				eclipse.setChecked(true);
				break;
			case 3:
				emacs.setChecked(true);
				break;
			case 4:
				fadeToGrey.setChecked(true);
				break;
			case 5:
				mdultra.setChecked(true);
				break;
			case 6:
				midnight.setChecked(true);
				break;
			case 7:
				rdark.setChecked(true);
				break;
			default:
				_default.setChecked(true);
				break;
		}
		theme.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Turns the checked button id into the theme index stored by Settings and reported
				// to Flurry, e.g. checking emacs stores 3.
				switch (checkedId) {
					case R.id.settings_default:
						type = 0;
						break;
					case R.id.settings_django:
						type = 1;
						break;
					case R.id.settings_eclipse:
						type = 2;
						break;
					case R.id.settings_emacs:
						type = 3;
						break;
					case R.id.settings_fadeToGrey:
						type = 4;
						break;
					case R.id.settings_mdultra:
						type = 5;
						break;
					case R.id.settings_midnight:
						type = 6;
						break;
					case R.id.settings_rdark:
						type = 7;
						break;
					default:
						Settings.setTheme(SettingsActivity.this, 0);
						break;
				}
				Settings.setTheme(SettingsActivity.this, type);
				Flurry.theme(type);
			}
		});
		// The stored position picks the initial spinner row before the listener is attached.
		int position = Settings.selectCodingPosition(this);
		Spinner mSpinnerA = (Spinner) findViewById(R.id.settings_coding);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.coding, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerA.setAdapter(adapter);
		mSpinnerA.setSelection(position);
		mSpinnerA.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long arg3) {
				// The selected row's view is restyled with the item colour and left alignment each
				// time a choice is made.
				TextView codeText = (TextView) view;
				codeText.setTextColor(getResources().getColor(R.color.bot_item_data_color));
				codeText.setGravity(Gravity.LEFT);
				adapter.getAdapter().getItem(position);
				// Saves both the row index, for restoring the spinner, and the encoding name, e.g.
				// position 1 stores "GBK".
				Settings.setCoding(SettingsActivity.this, position, array[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		// On API levels above JELLY_BEAN the group loses its padding and buttons get 12 pixels
		// sideways; the first gets 12 vertically, the rest 6.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			theme.setPadding(0, 0, 0, 0);
			_default.setPadding(12, 12, 12, 12);
			django.setPadding(12, 6, 12, 6);
			eclipse.setPadding(12, 6, 12, 6);
			emacs.setPadding(12, 6, 12, 6);
			fadeToGrey.setPadding(12, 6, 12, 6);
			mdultra.setPadding(12, 6, 12, 6);
			midnight.setPadding(12, 6, 12, 6);
			rdark.setPadding(12, 6, 12, 6);
		}
		path = (EditText) findViewById(R.id.settings_file_path);
		path.setText(Settings.getDefaultDir(this));
		browser = (Button) findViewById(R.id.settings_file_browser);
		browser.setOnClickListener(this);
		CheckBox cacheCheckBox = (CheckBox) findViewById(R.id.setting_cache);
		cacheCheckBox.setChecked(Settings.isLoadHistory(this));
		cacheCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings.setLoadHistory(SettingsActivity.this, isChecked);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.settings_back:
				finish();
				break;
			case R.id.settings_file_browser:
				// The picker starts at external storage, so without mounted storage a toast is
				// shown and nothing is launched.
				if (null == SelectFileActivity.getSDPath()) {
					Toast.makeText(this, getString(R.string.no_card), Toast.LENGTH_LONG).show();
				} else {
					browser();
				}
				break;
		}
	}

	private void browser() {
		Intent intent = new Intent(this, SelectFileActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker's back button finishes without setResult, which arrives as RESULT_CANCELED
		// and is ignored here, so data is only read when the picker attached its "path" extra.
		if (requestCode == REQUEST_CODE && resultCode == SelectFileActivity.RESULT_CODE) {
			Bundle bundle = data.getExtras();
			String dir = bundle.getString("path");
			// Saves and sets Main.isRefresh only when the chosen directory differs from the one shown.
			if (!path.getText().toString().equals(dir)) {
				path.setText(dir);
				Settings.setDefaultDir(this, dir);
				Main.isRefresh = true;
			}
		}
	}
}
