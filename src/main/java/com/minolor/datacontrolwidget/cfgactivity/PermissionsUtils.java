package com.minolor.datacontrolwidget.cfgactivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

// Permissions utils for Android API23 ++
public class PermissionsUtils
{
	/**
	 * Request code that parseCode matches on.
	 */
	private static final int PERMISSIONS_REQUEST = 77;
	private static final int GRANTED = PackageManager.PERMISSION_GRANTED; // int 0
	private static final boolean DEBUG = false;

	@SuppressLint("NewApi")
	public static void getReadPhonePermission(Activity act)
	{
		if (hasAndroidM() && act != null)
		{
			boolean hasReadPhoneState = (act.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == GRANTED);

			List<String> grantPermissions = new ArrayList<String>();
			if (!hasReadPhoneState)
			{
				grantPermissions.add(Manifest.permission.READ_PHONE_STATE);
			}

			// if permission wasn't granted, request it.
			int numGrantPermissions = grantPermissions.size();
			if (numGrantPermissions > 0)
			{
				// Nothing is requested when the permission is already granted; the result arrives
				// in the activity's permission callback.
				act.requestPermissions(grantPermissions.toArray(new String[numGrantPermissions]), PERMISSIONS_REQUEST);
			}
		}
	}

	// This method starts special activity for grant permission "Modify system settings" for Android M or greater
	@SuppressLint("NewApi")
	public static boolean getWriteSettingsPermission(Context context)
	{
		// True before M, where writing system settings needs no runtime grant.
		boolean hasEnabled = true;
		if (hasAndroidM())
		{
			if (!Settings.System.canWrite(context))
			{
				// navigate user to app specific settings
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				Uri uri = Uri.fromParts("package", context.getPackageName(), null);
				intent.setData(uri);
				try
				{
					context.startActivity(intent);
				} catch (ActivityNotFoundException e)
				{
				}
				// Returns false even when the settings screen was opened, since the grant only
				// happens later, outside this call.
				hasEnabled = false;
			}
		}

		return hasEnabled;
	}

	// Returns true if current device is Android M or greater
	public static boolean hasAndroidM()
	{
		return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
	}

	// Parse Activity permissions result
	public static void parseCode(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case PERMISSIONS_REQUEST:
			{
				// Only the first result is checked; an empty array, as when the request is
				// interrupted, counts as not granted.
				if (grantResults.length > 0 && grantResults[0] == GRANTED)
				{
					// Permissions request granted.
				}
				break;
			}
		}
	}
}
