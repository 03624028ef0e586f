/*
 * Collects feedback text and submits it, with device and app details, as a form POST on a
 * background thread, then reports the outcome on the UI thread. submit validates the input and
 * shows a progress dialog, and a worker thread calls doPost. The worker parses the reply's "flag"
 * field and sends it as the message code to suggestHandler, which closes the dialog and shows
 * success for 0 and failure otherwise. Network failures return errorNetwork, so they reach the
 * handler as flag -2.
 */
package com.valdetro.lite.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valdetro.lite.common.Flurry;
import com.valdetro.lite.common.Styles;
import com.valdetro.lite.main.R;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionActivity extends Activity implements View.OnClickListener {
	/**
	 * Shaped like a server reply so the caller's JSON parsing treats every network failure as flag
	 * -2, a failure.
	 */
	private final static String errorNetwork = "{\"flag\":\"-2\",\"msg\":\"Submit error\"}";
	private EditText content;
	private String version = "";
	private int width, height, densityDpi;
	private float density;
	private ProgressDialog mProgressDialog;
	/**
	 * Built during field initialization on the main thread, so handleMessage runs there and may
	 * touch the dialog and text field.
	 */
	private SuggestHandler suggestHandler = new SuggestHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SuggestionActivity.this.mProgressDialog.dismiss();
			// Code 0 is the only success and clears the input; -2 from errorNetwork, 10 from a
			// parse error and any other flag show the failure toast.
			if (msg.what == 0) {
				SuggestionActivity.this.content.setText("");
				Toast.makeText(SuggestionActivity.this, getString(R.string.submit_success), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(SuggestionActivity.this, getString(R.string.submit_failed), Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Flurry.suggest();
		this.setContentView(R.layout.suggestion);
		ImageView back = (ImageView) findViewById(R.id.suggestion_back);
		back.setOnClickListener(this);
		content = (EditText) findViewById(R.id.suggestion_content);
		Button submit = (Button) findViewById(R.id.suggestion_submit);
		submit.setOnClickListener(this);
		PackageManager packageManager = this.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			// Stays "" when the package lookup fails; width, height and density are also captured
			// here for the report.
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		density = dm.density;
		densityDpi = dm.densityDpi;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.suggestion_back:
				SuggestionActivity.this.finish();
				break;
			case R.id.suggestion_submit:
				submit();
				break;
		}
	}

	private void submit() {
		// Trimmed, so whitespace-only input counts as empty and sends nothing; final so the worker
		// thread can read it.
		final String contextStr = content.getText().toString().trim();
		if (contextStr.equals("")) {
			Toast.makeText(SuggestionActivity.this, getString(R.string.submit_empty), Toast.LENGTH_LONG).show();
		} else {
			mProgressDialog = new ProgressDialog(SuggestionActivity.this);
			mProgressDialog.setMessage(getString(R.string.submiting));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = suggestHandler.obtainMessage();
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("n", getString(R.string.app_name));
					hashMap.put("m", Styles.CLIENT_TYPE);
					// Numbers are joined with text into strings, e.g. a 1080 by 1920 screen sends
					// "1080*1920" under "w".
					hashMap.put("s", Build.VERSION.SDK_INT + "");
					hashMap.put("r", Build.VERSION.RELEASE);
					hashMap.put("v", version);
					hashMap.put("w", width + "*" + height);
					hashMap.put("d", density + "/" + densityDpi);
					hashMap.put("i", Build.PRODUCT + "-" + Build.MODEL);
					hashMap.put("c", contextStr);
					String webContent = doPost(Styles.getValue(0), hashMap);
					int flag;
					try {
						JSONObject j = new JSONObject(webContent);
						flag = j.getInt("flag");
						msg.what = flag;
						suggestHandler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						// Unparseable replies, such as a non-JSON body, are reported as 10, which
						// the handler shows as a failure.
						msg.what = 10;
						suggestHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	}


	public static String doPost(String url, HashMap<String, String> hash) {
		HttpPost mPost = new HttpPost(url);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// A null map sends an empty form body; otherwise the fields go in the map's iteration
		// order.
		if (null != hash) {
			Iterator<String> iter = hash.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = hash.get(key);
				params.add(new BasicNameValuePair(key, value));
			}
		}
		try {
			mPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpResponse mHttpResponse;
		try {
			DefaultHttpClient mHttpClient = new DefaultHttpClient();
			// Socket read and connect timeouts are both 60 000 ms.
			mHttpClient.getParams().setIntParameter("http.socket.timeout", 60 * 1000);
			mHttpClient.getParams().setIntParameter("http.connection.timeout", 60 * 1000);
			mHttpResponse = mHttpClient.execute(mPost);
			// The body is returned only for status 200 with an entity; every other outcome ends at
			// errorNetwork.
			if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity mEntity = mHttpResponse.getEntity();
				if (mEntity != null) {
					return EntityUtils.toString(mEntity);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return errorNetwork;
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			return errorNetwork;
		} catch (InterruptedIOException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			return errorNetwork;
		}
		return errorNetwork;
	}

	private static class SuggestHandler extends Handler {}
}
