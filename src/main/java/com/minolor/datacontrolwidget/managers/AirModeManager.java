/*
 * Reads and toggles airplane mode. isAirplaneModeOn stores the caller's application context in the
 * static ctx through getAirManager, and airplaneModeChange depends on that because it calls
 * isAirplaneModeOn before touching ctx. A toggle writes the inverted value to Settings.Global (API
 * 17+) or Settings.System and broadcasts the new state. If that write or broadcast throws, it
 * retries through a root shell, and if the shell cannot start it opens the wireless settings
 * screen or shows a "not supported" toast.
 */
package com.minolor.datacontrolwidget.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.minolor.datacontrolwidget.NetUtils;
import com.minolor.datacontrolwidget.R;

import java.io.IOException;

public class AirModeManager {

    private static final String TAG = "Air Mode On/Off Manager";
    private static Context ctx;
    private static final boolean DEBUG = false;
    private static AirModeManager instance = null;

    private AirModeManager(Context context) {
        super();
    }

    /**
     * Creates the singleton lazily but replaces ctx on every call, so the most recent caller's
     * application context is the one later code uses.
     */
    private static AirModeManager getAirManager(Context context) {
        if (instance == null)
            instance = new AirModeManager(context);
        ctx = context.getApplicationContext();
        return instance;
    }

    @SuppressLint("InlinedApi")
    public static boolean isAirplaneModeOn(Context context) {

        boolean result = true;
        getAirManager(context);
        // Global counts any nonzero value as on, while System counts only 1 as on; a stored 2
        // reads as on under Global and off under System.
        if (hasJellyBeanMr1()) {
            result = Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            result = Settings.System.getInt(ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
        }
        return result;
    }

    @SuppressLint("InlinedApi")
    public static void airplaneModeChange(Context context) {
        boolean isOn = isAirplaneModeOn(context);
        try {
            if (hasJellyBeanMr1()) {
                // The written value is the inverse of the current one: on (isOn true) writes 0.
                Settings.Global.putInt(ctx.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, isOn ? 0 : 1);
            } else {
                Settings.System.putInt(ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, isOn ? 0 : 1);
            }
            Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
            intent.putExtra("state", !isOn);
            ctx.sendBroadcast(intent);
        } catch (Exception e) {
            // A true result only means the su process started; whether the shell commands
            // succeeded is not checked, so the settings fallback runs only when su cannot be
            // launched.
            boolean rootSet = setAirPlaneSu(!isOn);
            if (!rootSet) {
                Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // A null activity info means nothing handles the wireless settings action, so
                    // the toast replaces the launch.
                    if (intent.resolveActivityInfo(ctx.getPackageManager(), PackageManager.GET_META_DATA) != null) {
                        ctx.startActivity(intent);
                    } else {
                        NetUtils.showToast(ctx, ctx.getText(R.string.not_supported), android.R.drawable.ic_dialog_alert);
                    }
                } catch (Exception ex) {
                    NetUtils.showToast(ctx, ctx.getText(R.string.not_supported), android.R.drawable.ic_dialog_alert);
                }
            }
        }
    }

    private static boolean setAirPlaneSu(boolean param) {
        boolean result = false;
        try {
            if (param) {
                // Runs the settings write and the state broadcast in one su -c shell so they
                // happen in order under root.
                Runtime.getRuntime().exec(new String[]{"su", "-c", "settings put global airplane_mode_on 1; am broadcast -a android.intent.action.AIRPLANE_MODE --ez state true"});
                result = true;
            } else {
                Runtime.getRuntime().exec(new String[]{"su", "-c", "settings put global airplane_mode_on 0; am broadcast -a android.intent.action.AIRPLANE_MODE --ez state false"});
                result = true;
            }
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * True on API 17 and above, where the airplane-mode setting lives in Settings.Global.
     */
    public static boolean hasJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
