/*
 * Drives the Wi-Fi hotspot and plain Wi-Fi for a home-screen widget. The static initializer finds
 * WifiManager's hidden hotspot methods by name through reflection; isApSupported needs all four,
 * and getApControl returns null without them, otherwise creating a singleton whose constructor
 * caches the WifiManager in the static mgr. Every reflective call swallows its exceptions and
 * returns a default (false, -1, null or ""). The toggles keep the two radios exclusive: enabling
 * the hotspot first switches Wi-Fi off, and enabling Wi-Fi first switches the hotspot off.
 * setWiFiApButton and setWiFiButton paint RemoteViews from an int array of view and drawable ids.
 */
package com.minolor.datacontrolwidget.managers;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.RemoteViews;

import com.minolor.datacontrolwidget.NetUtils;
import com.minolor.datacontrolwidget.R;

import java.lang.reflect.Method;

public class ApManager {

	private static final String TAG = "Wi-Fi AP Manager";
	/**
	 * WifiManager shared by all methods; isWifiApEnabled, getWifiApState and setWifiApEnabled read
	 * it directly, so an earlier call must have filled it through getWiFiManagerInstance.
	 */
	private static WifiManager mgr = null;
	private final static boolean DEBUG = false;
	public static final String UNKNOWN_SSID = "<unknown ssid>";
	public static final String EXTRA_WIFI_AP_STATE = "wifi_state";
	public static final String EXTRA_PREVIOUS_WIFI_AP_STATE = "previous_wifi_state";
	private static final int WIFI_AP_STATE_DISABLING = 0;
	private static final int WIFI_AP_STATE_DISABLED = 1;
	private static final int WIFI_AP_STATE_ENABLING = 2;
	private static final int WIFI_AP_STATE_ENABLED = 3;
	private static final int WIFI_AP_STATE_FAILED = 4;

	private static ApManager instance = null;

	/**
	 * Only the first context's service is cached; later contexts are ignored once mgr is set.
	 */
	private static WifiManager getWiFiManagerInstance(Context context) {
		if (mgr == null)
			mgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		return mgr;
	}

	private ApManager(Context context) {
		super();
		getWiFiManagerInstance(context);
	}

	/**
	 * Null here is how callers learn the platform lacks the hotspot methods.
	 */
	private static ApManager getApControl(Context context) {
		if (!isApSupported()) {
			return null;
		}
		if (instance == null) {
			instance = new ApManager(context);
		}

		return instance;
	}

	/**
	 * Supported only when the static initializer found all four reflected methods.
	 */
	public static boolean isApSupported() {
		if (getWifiApState == null || isWifiApEnabled == null
				|| setWifiApEnabled == null || getWifiApConfiguration == null) {
			return false;
		}
		return true;
	}

	/**
	 * Any failure, including a null result that cannot unbox to boolean, is caught and reported as
	 * false.
	 */
	public static boolean isWifiApEnabled(Context ctx) {
		if (getApControl(ctx) == null || mgr == null)
			return false;
		boolean result = false;
		try {
			result = (Boolean) isWifiApEnabled.invoke(mgr);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns the platform's raw state code, or -1 when the hotspot is unsupported or the call
	 * fails.
	 */
	public static int getWifiApState(Context ctx) {
		if (getApControl(ctx) == null || mgr == null)
			return -1;
		int result = -1;
		try {
			result = (Integer) getWifiApState.invoke(mgr);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The four Method fields stay null when WifiManager declares no method of that name.
	 */
	private static Method getWifiApState;

	private static Method isWifiApEnabled;

	private static Method getWifiApConfiguration;

	private static Method setWifiApEnabled;

	// Look up the hidden hotspot methods of WifiManager by reflection
	static {
		Class<?> cls = WifiManager.class;
		// Methods are matched by name alone; if several overloads share a name, the last one
		// returned by getDeclaredMethods is kept.
		for (Method method : cls.getDeclaredMethods()) {
			String methodName = method.getName();
			if (methodName.equals("getWifiApState")) {
				getWifiApState = method;
			} else if (methodName.equals("isWifiApEnabled")) {
				isWifiApEnabled = method;
			} else if (methodName.equals("setWifiApEnabled")) {
				setWifiApEnabled = method;
			} else if (methodName.equals("getWifiApConfiguration")) {
				getWifiApConfiguration = method;
			}
		}
	}

	/**
	 * Any exception, including a missing reflected method, yields null.
	 */
	private static WifiConfiguration getWifiApConfiguration(Context context) {
		WifiConfiguration result = null;
		try {
			result = (WifiConfiguration) getWifiApConfiguration.invoke(getWiFiManagerInstance(context));
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns the configured hotspot SSID, or "" when no configuration could be read.
	 */
	public static String getWiFiApNetName(Context context) {
		WifiConfiguration config = getWifiApConfiguration(context);
		if (config != null) {
			return config.SSID;
		} else {
			return "";
		}
	}

	/**
	 * Uses mgr directly and returns false on any reflective failure.
	 */
	private static boolean setWifiApEnabled(WifiConfiguration config,
			boolean enabled) {
		boolean result = false;
		try {
			result = (Boolean) setWifiApEnabled.invoke(mgr, config, enabled);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * viewsIds holds [0] the button, [1] the name label, [2] the on icon, [3] the off icon and [4]
	 * the client counter. When the count of devices from NetUtils is 0, the counter keeps its
	 * previous text but is still made visible.
	 */
	public static void setWiFiApButton(RemoteViews views, boolean newState,
			int[] viewsIds, Context context) {
		if (newState) {
			views.setImageViewResource(viewsIds[0], viewsIds[2]);
			views.setInt(viewsIds[0], "setBackgroundResource",
					R.drawable.button_on);
			views.setTextViewText(viewsIds[1], getWiFiApNetName(context));
			views.setInt(viewsIds[1], "setVisibility", View.VISIBLE);
			int counter = NetUtils.getDevices().size();
			if (counter > 0) {
				views.setTextViewText(viewsIds[4], String.valueOf(counter));
			}
			views.setInt(viewsIds[4], "setVisibility", View.VISIBLE);
		} else {
			views.setImageViewResource(viewsIds[0], viewsIds[3]);
			views.setInt(viewsIds[0], "setBackgroundResource",
					R.drawable.button_off);
			views.setTextViewText(viewsIds[1], "");
			views.setInt(viewsIds[1], "setVisibility", View.GONE);
			views.setTextViewText(viewsIds[4], "");
			views.setInt(viewsIds[4], "setVisibility", View.GONE);
		}
	}

	/**
	 * Chooses the new state from the current one, e.g. hotspot on gives turnOn false, then sets or
	 * cancels the data update alarm to match before switching; returns false when the hotspot is
	 * unsupported.
	 */
	public static boolean turnOnOffHotspot(Context ctx) {
		boolean result = false;
		if (getApControl(ctx) != null) {
			boolean turnOn = !isWifiApEnabled(ctx);
			NetUtils.setOrCancelUpdateDataAlarm(ctx, turnOn);
			result = setEnableWiFiAp(ctx, turnOn);
		}
		return result;
	}

	public static boolean setEnableWiFiAp(Context ctx, boolean enable) {
		if (getWiFiManagerInstance(ctx) == null)
			return false;
		boolean result = false;
		try {
			// Client Wi-Fi is switched off before the hotspot is enabled; a failure here is
			// ignored and the hotspot request still goes out.
			if (mgr.isWifiEnabled() && enable) {
				mgr.setWifiEnabled(false);
			}
		} catch (Exception e) {
		}
		// The current hotspot configuration, possibly null, is passed back so the hotspot starts
		// with its existing settings.
		WifiConfiguration config = getWifiApConfiguration(ctx);
		result = setWifiApEnabled(config, enable);
		return result;
	}

	public static void setWiFiButton(Context context, RemoteViews views,
			int[] viewsIds) {
		if (getWiFiManagerInstance(context) == null)
			return;
		// viewsIds uses indices 0–3 as in setWiFiApButton. Transitional states disable the button so
		// it cannot be pressed mid-change. Unlisted states leave the views untouched.
		switch (mgr.getWifiState()) {
		case WifiManager.WIFI_STATE_DISABLING:
			views.setImageViewResource(viewsIds[0], viewsIds[3]);
			views.setBoolean(viewsIds[0], "setEnabled", false);
			views.setInt(viewsIds[0], "setBackgroundResource",
                    R.drawable.button_background_pressed);
			views.setInt(viewsIds[1], "setBackgroundResource",
                    R.color.background_color);
			views.setTextViewText(viewsIds[1], "");
			views.setInt(viewsIds[1], "setVisibility", View.VISIBLE);
			break;
		case WifiManager.WIFI_STATE_ENABLED:
			views.setImageViewResource(viewsIds[0], viewsIds[2]);
			views.setBoolean(viewsIds[0], "setEnabled", true);
			views.setInt(viewsIds[0], "setBackgroundResource",
                    R.drawable.button_on);
			views.setInt(viewsIds[1], "setBackgroundResource",
                    R.color.active_color);
			// The label shows the connected network's SSID, or "" when none is associated.
			views.setTextViewText(viewsIds[1], getNetName(context));
			views.setInt(viewsIds[1], "setVisibility", View.VISIBLE);
			break;
		case WifiManager.WIFI_STATE_ENABLING:
			views.setImageViewResource(viewsIds[0], viewsIds[2]);
			views.setBoolean(viewsIds[0], "setEnabled", false);
			views.setInt(viewsIds[0], "setBackgroundResource",
                    R.drawable.button_background_pressed);
			views.setTextViewText(viewsIds[1], "");
			views.setInt(viewsIds[1], "setVisibility", View.GONE);
			break;
		case WifiManager.WIFI_STATE_DISABLED:
		case WifiManager.WIFI_STATE_UNKNOWN:
			views.setImageViewResource(viewsIds[0], viewsIds[3]);
			views.setBoolean(viewsIds[0], "setEnabled", true);
			views.setInt(viewsIds[0], "setBackgroundResource",
                    R.drawable.button_off);
			views.setTextViewText(viewsIds[1], "");
			views.setInt(viewsIds[1], "setVisibility", View.GONE);
			break;
		default:
			break;
		}
	}

	public static void switchWiFiState(final Context context) {
		if (getWiFiManagerInstance(context) == null)
			return;
		boolean wifiState = mgr.isWifiEnabled();

		// Only when Wi-Fi is about to be turned on is a running hotspot shut down first.
		if (!wifiState && isApSupported() && isWifiApEnabled(context)) {
			setEnableWiFiAp(context, false);
		}
		try {
			mgr.setWifiEnabled(!wifiState);
		} catch (Exception e) {
		}
	}

	public static String getNetName(Context context) {
		String ssid = "";
		if (getWiFiManagerInstance(context) == null)
			return ssid;
		WifiInfo mInfo = mgr.getConnectionInfo();
		// A network id of -1 means no network is associated, so the SSID stays "".
		if (mInfo != null && mInfo.getNetworkId() != -1) {
			ssid = mInfo.getSSID();
		}
		return ssid;
	}
}
