/*
 * Main activity of the app, which also serves as the widget configuration screen. onCreate
 * requests the phone-state and write-settings permissions on Android M and later, and adds
 * SettingsFragment only on the first creation. It then loads the banner with a fade and reads the
 * widget id from the launching intent. The result is set to RESULT_CANCELED first, so any exit
 * that does not pass through the fragment's add-widget button counts as a cancelled configuration.
 * The options menu leads to tethering settings, the store, the author page and sharing.
 */
package com.minolor.datacontrolwidget.cfgactivity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.minolor.datacontrolwidget.NetUtils;
import com.minolor.datacontrolwidget.R;
import com.minolor.datacontrolwidget.async.SetImage;

// Main application Activity
public class LogActivity extends Activity
{
	private static final String TAG = "Configuration Activity";
	private static final boolean DEBUG = false;

	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching intent carries EXTRA_APPWIDGET_ID; the
	 * fragment uses it to decide whether to show the add-widget button.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log);

		// Check permissions for Android M and greater devices
		if (PermissionsUtils.hasAndroidM())
		{
			PermissionsUtils.getReadPhonePermission(this);
			PermissionsUtils.getWriteSettingsPermission(this);
		}

		// After recreation the fragment manager restores the fragment it already holds, so adding
		// it again would stack a second copy in the container.
		if (savedInstanceState == null)
		{
			getFragmentManager().beginTransaction().add(R.id.container, new SettingsFragment()).commit();
		}

		// Load app banner image
		ImageView image = (ImageView) findViewById(R.id.imageViewBack);
		new SetImage(image, R.drawable.banner);

		setResult(RESULT_CANCELED);
		Intent intent = getIntent();
		if (intent != null)
		{
			Bundle extras = intent.getExtras();

			if (extras != null)
			{
				mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			}
		}

		ConfigurationUtils.setActivityTitle(this);
	}

	public int getWidgetId()
	{
		return mAppWidgetId;
	}

	// Is opened from APP otherwise from home screen
	public boolean isNotFromSetWidget()
	{
		// True when no widget id arrived, which means the activity was not started to configure a
		// newly placed widget.
		return (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		PermissionsUtils.parseCode(requestCode, permissions, grantResults);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.act_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// action_settings opens the system tethering screen, not an in-app settings page.
			case R.id.action_settings:
				ConfigurationUtils.startTetherSettings(this);
				return true;
			case R.id.rate_app:
				ConfigurationUtils.openAppDetGPlay(this, false);
				return true;
			case R.id.other_apps:
				ConfigurationUtils.openAppDetGPlay(this, true);
				return true;
			case R.id.author_website:
				ConfigurationUtils.startActIntent(this, "http://sample-author.example/home");
				return true;
			case R.id.action_share:
				startShareIntent();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	// Send text message and URL to application, able to share
	private void startShareIntent()
	{
		try
		{
			// Any exception, such as no installed app accepting the share intent, is ignored.
			startActivity(NetUtils.createTextShareIntent(this));
		} catch (Exception e)
		{ // No application able to share
		}
	}
}
