/*
 * Reports telephony state and toggles mobile data for the widget. getTelephonyManager caches the
 * TelephonyManager in a static field; isNetworkRoaming, getDataState, getDataActivity and
 * getNetworkType read that field without a context and return defaults until a context-taking
 * method has filled it. switchDataConnect reads the data state and calls setMobileDataEnabled,
 * which on API 21+ runs a root "service call phone" command and on older releases calls a hidden
 * ConnectivityManager service method by reflection. Both paths return error text, and any
 * non-empty text opens the mobile data settings screen instead. setDataState paints the widget
 * button from the current data state.
 */
package com.minolor.datacontrolwidget.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.minolor.datacontrolwidget.R;
import com.minolor.datacontrolwidget.cfgactivity.ConfigurationUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MobileDataManager {

	private static final String TAG = "Mobile Data Manager";
	/**
	 * Shared by all static methods; set once from the first non-null context and kept afterwards.
	 */
	private static TelephonyManager telephonyManager = null;
	private static final boolean DEBUG = false;
	private static MobileDataManager instance = null;

	private MobileDataManager(Context context) {

		super();
	}

	/**
	 * Its useful effect is filling telephonyManager; the returned instance carries no state of its
	 * own.
	 */
	public static MobileDataManager getInstance(Context context) {
		if (instance == null)
			instance = new MobileDataManager(context);
		getTelephonyManager(context);
		return instance;
	}

	/**
	 * A null context returns the cached field as is, which is null if nothing has filled it yet.
	 */
	private static TelephonyManager getTelephonyManager(Context context) {
		if (context == null)
			return telephonyManager;
		if (telephonyManager == null)
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager;
	}

	/**
	 * False when there is no TelephonyManager or the phone type is PHONE_TYPE_NONE.
	 */
	public static boolean isDataTransferSupported(Context context) {
		boolean result = false;
		if (getTelephonyManager(context) != null) {
			int phoneType = telephonyManager.getPhoneType();
			result = phoneType != TelephonyManager.PHONE_TYPE_NONE;
		}
		return result;
	}

	/**
	 * Phone types other than GSM, SIP and CDMA give "".
	 */
	public static String getPhoneType(Context context) {
		String result = "";
		if (getTelephonyManager(context) != null) {
			switch (telephonyManager.getPhoneType()) {
			case TelephonyManager.PHONE_TYPE_GSM:
				result = "GSM";
				break;
			case TelephonyManager.PHONE_TYPE_SIP:
				result = "SIP";
				break;
			case TelephonyManager.PHONE_TYPE_CDMA:
				result = "CDMA";
				break;
			}
		}
		return result;
	}

	public static boolean isNetworkRoaming() {
		return telephonyManager == null ? false : telephonyManager
				.isNetworkRoaming();
	}

	public static String getOpName(Context context) {
		String opName = "";
		if (context != null && getTelephonyManager(context) != null) {
			try {
				opName = telephonyManager.getNetworkOperatorName();
			} catch (Exception e) {
			}
			// A null or empty operator name, or one whose lookup threw, becomes "".
			if (TextUtils.isEmpty(opName)) {
				opName = "";
			}
		}
		return opName;
	}

	/**
	 * -1 when no TelephonyManager is cached yet or the query throws.
	 */
	public static int getDataState() {
		if (telephonyManager == null)
			return -1;
		int dataState = -1;
		try {
			dataState = telephonyManager.getDataState();
		} catch (Exception e) {
		}
		return dataState;
	}

	public static int getDataActivity() {
		return telephonyManager == null ? -1 : telephonyManager
				.getDataActivity();
	}

	/**
	 * Only CONNECTED and DISCONNECTED trigger a change; CONNECTING, SUSPENDED and -1 leave data as
	 * is.
	 */
	public static void switchDataConnect(Context context) {
		if (getTelephonyManager(context) != null) {
			switch (getDataState()) {

			case TelephonyManager.DATA_CONNECTED:
				setMobileDataEnabled(context, false);
				break;

			case TelephonyManager.DATA_DISCONNECTED:

				setMobileDataEnabled(context, true);
				break;
			}
		}
	}

	/**
	 * An empty error string counts as success; for the API 21+ path that only means the su process
	 * started.
	 */
	private static void setMobileDataEnabled(Context context,
			boolean isMobileDataEnabled) {
		String mExceptionStr = "";
		if (isLollipop()) {
			mExceptionStr += changeConnection(context, isMobileDataEnabled);
		} else
			mExceptionStr += setMobileDataState(context, isMobileDataEnabled);
		if (!TextUtils.isEmpty(mExceptionStr)) {
			ConfigurationUtils.startMobileDataSettings(context);
		}
	}

	@SuppressLint("NewApi")
	private static String changeConnection(Context context, boolean state) {
		String retStr = "";
		// Stays 0 when there is no active subscription; otherwise the first active subscription is
		// used.
		int subId = 0;
		try {
			StringBuilder command = new StringBuilder();
			command.append("su -c ");
			command.append("service call phone ");
			command.append(getTransactionCode(context) + " ");
			// API 22+ adds the subscription id before the state, e.g. state true with subId 1
			// builds "su -c service call phone <code> i32 1 i32 1".
			if (isLollipopMR1()) {
				SubscriptionManager subscriptionManager = SubscriptionManager
						.from(context);
				if (subscriptionManager.getActiveSubscriptionInfoCount() > 0) {
					subId = subscriptionManager.getActiveSubscriptionInfoList()
							.get(0).getSubscriptionId();
				}
				command.append("i32 ");
				command.append(String.valueOf(subId) + " ");
			}
			command.append("i32 ");
			command.append(state ? "1" : "0");
			command.append("\n");
			// The exit status of the root command is not read, so only a failure to start it
			// produces error text.
			Runtime.getRuntime().exec(command.toString());

		} catch (Exception e) {
			retStr += e;
		}
		return retStr;
	}

	/**
	 * Follows getITelephony to the binder stub object, takes the class declaring that object's
	 * class, and reads its static TRANSACTION_setDataEnabled int. If any step throws, a fixed
	 * string chosen by API level is returned.
	 */
	private static String getTransactionCode(Context context) {
		String retVal;
		try {
			final TelephonyManager mTelephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			final Class<?> mTelephonyClass = Class.forName(mTelephonyManager
					.getClass().getName());
			final Method mTelephonyMethod = mTelephonyClass
					.getDeclaredMethod("getITelephony");
			mTelephonyMethod.setAccessible(true);
			final Object mTelephonyStub = mTelephonyMethod
					.invoke(mTelephonyManager);
			final Class<?> mTelephonyStubClass = Class.forName(mTelephonyStub
					.getClass().getName());
			final Class<?> mClass = mTelephonyStubClass.getDeclaringClass();
			final Field field = mClass
					.getDeclaredField("TRANSACTION_setDataEnabled");
			field.setAccessible(true);
			// The field is static, so it is read with a null target.
			retVal = String.valueOf(field.getInt(null));
		} catch (Exception e) {
			retVal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ? "86"
					: Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP ? "83" : "";
		}
		return retVal;
	}

	/**
	 * Also catches runtime exceptions that setMobileDataEnabledOld does not handle, turning them
	 * into error text too.
	 */
	private static String setMobileDataState(Context context,
			boolean isMobileDataEnabled) {
		String retStr = "";
		try {
			retStr += setMobileDataEnabledOld(context, isMobileDataEnabled);
		} catch (Exception e) {
			retStr += e;
		}
		return retStr;
	}

	/**
	 * Reads ConnectivityManager's private mService field, then calls setMobileDataEnabled(boolean)
	 * on that service object. Each reflective failure type is appended as a labelled line, so an
	 * empty result means the call went through.
	 */
	private static String setMobileDataEnabledOld(Context context,
			boolean enabled) {
		String mExcStr = "";
		try {
			final ConnectivityManager conman = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			final Class<?> conmanClass = Class.forName(conman.getClass()
					.getName());
			final Field iConnectivityManagerField = conmanClass
					.getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			final Object iConnectivityManager = iConnectivityManagerField
					.get(conman);
			final Class<?> iConnectivityManagerClass = Class
					.forName(iConnectivityManager.getClass().getName());
			final Method setMobileDataEnabledMethod = iConnectivityManagerClass
					.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
		} catch (NoSuchMethodException e) {
			mExcStr += "No Such Method Exception\n" + e;
		} catch (ClassNotFoundException e) {
			mExcStr += "Class Not Found Exception\n" + e;
		} catch (NoSuchFieldException e) {
			mExcStr += "No Such Field Exception\n" + e;
		} catch (IllegalAccessException e) {
			mExcStr += "Illegal Access Exception\n" + e;
		} catch (IllegalArgumentException e) {
			mExcStr += "Illegal Argument Exception\n" + e;
		} catch (InvocationTargetException e) {
			mExcStr += "Invocation Target Exception\n" + e;
		}
		return mExcStr;
	}

	public static String getNetworkType() {
		return telephonyManager == null ? "" : getNetworkType(telephonyManager
				.getNetworkType());
	}

	/**
	 * Network types not listed here, including unknown, give "".
	 */
	private static String getNetworkType(int networkType) {
		String netName = "";
		switch (networkType) {

		case TelephonyManager.NETWORK_TYPE_1xRTT:
			netName = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			netName = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			netName = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			netName = "EVDO 0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			netName = "EVDO A";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			netName = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			netName = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			netName = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			netName = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			netName = "UMTS";
			break;

		case TelephonyManager.NETWORK_TYPE_IDEN:
			netName = "iDen";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			netName = "eHRPD";
			break;

		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			netName = "EVDO B";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			netName = "LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			netName = "HSPA+";
			break;
		default:
			break;
		}
		return netName;
	}

	/**
	 * viewsIds uses [0] the button, [1] the label, [2] the on icon and [3] the off icon.
	 * CONNECTING disables the button; SUSPENDED shows the off icon with a visible blank label;
	 * other states leave the views untouched.
	 */
	public static void setDataState(Context context, RemoteViews views,
			int[] viewsIds) {
		if (views == null)
			return;
		if (getInstance(context) == null)
			return;
		switch (getDataState()) {
		case TelephonyManager.DATA_DISCONNECTED:
			views.setImageViewResource(viewsIds[0], viewsIds[3]);
			views.setBoolean(viewsIds[0], "setEnabled", true);
			views.setInt(viewsIds[0], "setBackgroundResource",
					R.drawable.button_off);
			views.setTextViewText(viewsIds[1], "");
			views.setInt(viewsIds[1], "setVisibility", View.GONE);
			break;
		case TelephonyManager.DATA_CONNECTED:
			views.setImageViewResource(viewsIds[0], viewsIds[2]);
			views.setBoolean(viewsIds[0], "setEnabled", true);
			views.setInt(viewsIds[0], "setBackgroundResource",
					R.drawable.button_on);
			views.setInt(viewsIds[1], "setBackgroundResource",
					R.color.active_color);
			// The label shows the radio technology, e.g. "LTE", or "" for types getNetworkType
			// does not name.
			views.setTextViewText(viewsIds[1], getNetworkType());
			views.setInt(viewsIds[1], "setVisibility", View.VISIBLE);
			break;
		case TelephonyManager.DATA_CONNECTING:
			views.setImageViewResource(viewsIds[0], viewsIds[2]);
			views.setBoolean(viewsIds[0], "setEnabled", false);
			views.setInt(viewsIds[0], "setBackgroundResource",
					R.drawable.button_background_pressed);
			views.setTextViewText(viewsIds[1], "");
			views.setInt(viewsIds[1], "setVisibility", View.GONE);
			break;

		case TelephonyManager.DATA_SUSPENDED:
			views.setImageViewResource(viewsIds[0], viewsIds[3]);
			views.setBoolean(viewsIds[0], "setEnabled", true);
			views.setInt(viewsIds[0], "setBackgroundResource",
					R.drawable.button_background_pressed);
			views.setInt(viewsIds[1], "setBackgroundResource",
					R.color.background_color);
			views.setTextViewText(viewsIds[1], "");
			views.setInt(viewsIds[1], "setVisibility", View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * True on API 21 and above, which selects the root command path for toggling data.
	 */
	public static boolean isLollipop() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * True on API 22 and above, where the command also carries a subscription id.
	 */
	public static boolean isLollipopMR1() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1;
	}
}
