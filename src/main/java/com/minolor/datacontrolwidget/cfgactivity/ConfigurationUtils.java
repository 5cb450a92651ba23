/*
 * Helpers for the configuration screen: they build HTML text for the device header and title, and
 * they open system settings, store pages and URLs through intents. Every launcher except
 * startActIntent goes through the private startActivity. That method first checks that some
 * activity resolves the intent, and it shows a "not supported" toast when none does or when
 * anything throws. All launched intents carry FLAG_ACTIVITY_NEW_TASK, so they can be started from
 * a non-activity Context.
 */
package com.minolor.datacontrolwidget.cfgactivity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import com.minolor.datacontrolwidget.NetUtils;
import com.minolor.datacontrolwidget.R;

public class ConfigurationUtils
{
	private static final String TAG = "Configuration Utils";
	private static final boolean DEBUG = false;

	// Get device information for Main App activity header
	public static String getDeviceInfo()
	{
		// With RELEASE "6.0" and SDK_INT 23 this builds "Android 6.0 (API 23)", placed after the
		// bold model and brand; callers render it with Html.fromHtml.
		String fVersionOS = "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
		return "<b>" + Build.MODEL + " (" + Build.BRAND + ") </b>" + fVersionOS;
	}

	// Add version name to App title
	public static void setActivityTitle(Activity act)
	{
		// If the package lookup fails, this empty default leaves the title as the bolded old title
		// plus a trailing space.
		String fVersion ="";
		try
		{
			PackageInfo pInfo = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
			fVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) { }

		// add html tags here "<b>"
		act.setTitle(Html.fromHtml("<b>"  + act.getTitle().toString() + "</b> " + fVersion));
	}

	// Start mobile data setting activity
	public static void startMobileDataSettings(Context context)
	{
		// On API 21 and above, the data usage screen of the system Settings app is opened by
		// explicit component; older versions use the data roaming settings action.
		if (isLollipop())
		{
			String packageName = "com.android.settings";
			String className = "com.android.settings.Settings$DataUsageSummaryActivity";
			Intent intent = new Intent(Intent.ACTION_MAIN);
			ComponentName cn = new ComponentName(packageName, className);
			intent.setComponent(cn);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(context, intent);
		}
		else
		{
			startActivity(context,
					new Intent("android.settings.DATA_ROAMING_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	private static void startActivity(Context context, Intent intent)
	{
		try
		{
			// Trying to safe start activity
			if (intent.resolveActivityInfo(context.getPackageManager(), PackageManager.GET_META_DATA) != null)
			{
				context.startActivity(intent);
			}
			else
			{
				NetUtils.showToast(context, context.getText(R.string.not_supported),
						android.R.drawable.ic_dialog_alert);
			}
		} catch (Exception e)
		{
			NetUtils.showToast(context, context.getText(R.string.not_supported), android.R.drawable.ic_dialog_alert);
		}
	}

	// Start Tether and WLan Settings activity
	public static void startTetherSettings(Context context)
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		ComponentName cn = new ComponentName("com.android.settings",
				"com.android.settings.TetherSettings");

		intent.setComponent(cn);
		startActivity(context, intent);
	}

	/**
	 * When search is true, a publisher search opens through the market: scheme; when false, this
	 * app's details page opens.
	 */
	public static void openAppDetGPlay(Context context, boolean search)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (search)
		{
			intent.setData(Uri.parse("market://search?q=pub:Sample Publisher"));
		}
		else
		{
			intent.setData(Uri.parse("market://details?id=com.minolor.datacontrolwidget"));
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(context, intent);
	}

	public static boolean isLollipop()
	{
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
	}

	/**
	 * Unlike the private startActivity, this does not resolve the intent first. It returns false
	 * for a null context, a null or empty URL, or any exception from parsing or launching, such as
	 * no app handling the URL, and true once startActivity returns.
	 */
	public static boolean startActIntent(Context context, String mUrl)
	{
		if (context != null && !TextUtils.isEmpty(mUrl))
		{
			boolean ok = false;

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try
			{
				intent.setData(Uri.parse(mUrl));
				context.startActivity(intent);
				ok = true;
			}
			catch (Exception e)
			{
			}

			return ok;
		}
		else
		{
			return false;
		}
	}
}
