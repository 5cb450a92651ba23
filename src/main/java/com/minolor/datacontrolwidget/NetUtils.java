/*
 * Gathers static helpers: reading hotspot clients from the kernel ARP table, building a list
 * adapter from them, toasts, a share intent, the 30-second refresh alarm and typed access to the
 * single preferences file. The alarm targets DataConnChangeReceiver with UPDATE_DATA_ACTION, and
 * that receiver calls setOrCancelUpdateDataAlarm again while the hotspot is on, so the refresh
 * repeats. Every pref reader returns false or 0 when the context is null or the key was never
 * saved.
 */
package com.minolor.datacontrolwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.minolor.datacontrolwidget.cfgactivity.NetworkDevice;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Netwotk utils
 *
 */
public class NetUtils {

    private static final String TAG = "Network Utils";
    private static final boolean DEBUG = false;

    /**
     * Delay, in seconds from now, before the one-shot refresh alarm set in
     * setOrCancelUpdateDataAlarm fires.
     */
    private static final int INTERVAL_SEC = 30;

    /**
     * @return Devices that connected to your hotspot
     * @throws IOException
     */
    public static List<NetworkDevice> getDevicesConnectedToHotspot() throws IOException {
        List<NetworkDevice> devices = new ArrayList<NetworkDevice>();
        // /proc/net/arp lists one kernel ARP entry per line after a header, with the columns IP
        // address, HW type, Flags, HW address, Mask and Device.
        BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"));
        if (bufferedReader != null) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                String[] splitted = line.split(" +");
                if (splitted != null) {
                    final String macAddress = splitted[3];
                    // The pattern accepts any six two-character groups joined by colons; the
                    // header line splits so that index 3 is the word 'type', which fails the
                    // pattern, so the header is skipped.
                    if (macAddress.matches("..:..:..:..:..:..")) {
                        NetworkDevice networkDevice = new NetworkDevice();
                        networkDevice.setIpAddress(splitted[0]);
                        networkDevice.setMacAddress(macAddress);
                        devices.add(networkDevice);
                    }

                }
            }
            bufferedReader.close();
        }
        return devices;
    }

    /**
     * @return wrap getDevicesConnectedToHotspot function
     */
    public static List<NetworkDevice> getDevices() {
        List<NetworkDevice> networkDevices = new ArrayList<NetworkDevice>();
        try {
            networkDevices = NetUtils.getDevicesConnectedToHotspot();
        } catch (IOException e) {
            // A missing or unreadable ARP file yields an empty list, so callers never see the
            // IOException.
            networkDevices = new ArrayList<NetworkDevice>();
        }
        return networkDevices;
    }

    /**
     * @param ctx
     * @return array for setup adapter
     */
    public static ArrayAdapter<String> getDevicesAdapter(Context ctx) {
        List<NetworkDevice> networkDevices = NetUtils.getDevices();
        ArrayAdapter<String> mDevicesArrayAdapter = new ArrayAdapter<String>(ctx, R.layout.device_address_item);
        // An empty result still gives the list one row, the none_paired string, rather than
        // showing nothing.
        if (networkDevices.isEmpty()) {
            mDevicesArrayAdapter.add(ctx.getResources().getString(R.string.none_paired));
        } else {
            for (NetworkDevice dev : networkDevices) {
                // Each row shows the MAC and the IP on two lines.
                mDevicesArrayAdapter.add(dev.getMacAddress() + "\n" + dev.getIpAddress());
            }
        }
        return mDevicesArrayAdapter;
    }

    /**
     * Shows a centered short toast with an icon above the text.
     * @param context
     * @param text
     * @param iconId
     */
    public static void showToast(Context context, CharSequence text, int iconId) {
        if (context != null) {
            Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            // Where the toast has its default view, a ViewGroup, the icon is inserted at index 0 so
            // it sits above the text; text toasts from Android 11 on have no view and show the
            // text alone.
            ViewGroup group = (ViewGroup) toast.getView();
            if (group != null) {
                ImageView icon = new ImageView(context.getApplicationContext());
                icon.setImageResource(iconId);
                group.addView(icon, 0);
            }
            toast.show();
        }
    }

    public static Intent createTextShareIntent(Context context) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // NEW_TASK lets the target be started from a non-activity context such as the application
        // context.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                context.getString(R.string.recommendation_for_social_subject));
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.recommendation_for_social));
        return shareIntent;
    }

    public static void setOrCancelUpdateDataAlarm(Context appContext, boolean setAlarm) {
        Intent intent = NetUtils.getUpdateIntent(appContext);
        // Request code 0, the receiver class and the UPDATE action define this PendingIntent, so
        // every call builds one that matches the alarm scheduled before.
        PendingIntent sender = PendingIntent.getBroadcast(appContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first means a call never leaves two alarms queued; when setAlarm is false,
        // this is all that happens.
        am.cancel(sender);
        if (setAlarm) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.SECOND, INTERVAL_SEC);
            // A one-shot wall-clock alarm that wakes the device; called at time T ms, it fires at
            // T + 30000 ms and does not repeat by itself.
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        }
    }

    private static Intent getUpdateIntent(Context context) {
        // An explicit component intent, so only DataConnChangeReceiver gets the refresh broadcast.
        Intent updateIntent = new Intent(context, DataConnChangeReceiver.class);
        updateIntent.setAction(Constants.UPDATE_DATA_ACTION);
        return updateIntent;
    }

    /**
     * Returns whatever savePhonePresent last stored, and false until something saves it.
     */
    public static boolean isPhonePresent(Context context) {
        return NetUtils.loadBooleanFromPref(context, Constants.PHONE_RADIO_IS_PRESENT);
    }

    public static void savePhonePresent(Context context, boolean present) {
        NetUtils.saveBooleanToPref(context, Constants.PHONE_RADIO_IS_PRESENT, present);
    }

    /**
     * Reads the flag DataControlWidgetProvider writes when it enables or disables the receiver.
     */
    public static boolean isWidgetEnabled(Context context) {
        boolean widgetEnabled = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            if (sp != null) {
                widgetEnabled = sp.getBoolean(Constants.PRF_WIDGET_ENABLED, false);
            }
        }
        return widgetEnabled;
    }

    public static boolean isShowSettings(Context context) {
        boolean showSettings = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            if (sp != null) {
                showSettings = sp.getBoolean(Constants.PRF_SHOW_SETTINGS, false);
            }
        }
        return showSettings;
    }

    public static void saveIntToPref(Context context, String key, int value) {
        if (context != null) {
            SharedPreferences.Editor sp = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit();
            sp.putInt(key, value);
            // commit writes synchronously on the calling thread and returns only after the value
            // is on disk.
            sp.commit();
        }
    }

    public static int loadIntFromPref(Context context, String key) {
        int value = 0;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            // A missing key reads as 0, so an unsaved colour comes back as 0.
            value = sp.getInt(key, 0);
        }
        return value;
    }

    public static void saveBooleanToPref(Context context, String key, boolean value) {
        if (context != null) {
            SharedPreferences.Editor sp = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit();
            sp.putBoolean(key, value);
            sp.commit();
        }
    }

    public static boolean loadBooleanFromPref(Context context, String key) {
        boolean value = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            value = sp.getBoolean(key, false);
        }
        return value;
    }

}
