/*
 * Reacts to system broadcasts about connectivity, WiFi, hotspot, airplane mode and boot, plus the
 * app's own refresh action. At boot it switches the hotspot on only when the stored preference
 * asks for it. Every other handled action redraws all widgets and the settings switches from
 * current system state. The refresh action also re-arms the 30-second alarm while the hotspot is
 * on, so the widget keeps refreshing in a loop until a refresh finds the hotspot off.
 */
package com.minolor.datacontrolwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minolor.datacontrolwidget.cfgactivity.SettingsFragment;
import com.minolor.datacontrolwidget.managers.ApManager;

/**
 * Broadcast Receiver for receiving mobile data network, and WiFi network state change events
 *
 */
public class DataConnChangeReceiver extends BroadcastReceiver {

    private static final String INTENT_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    private static final String WIFI_NET_STATE = "android.net.wifi.STATE_CHANGE";
    private static final String INTENT_AIRPLANE_MODE = "android.intent.action.AIRPLANE_MODE";
    private static final String INTENT_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    private static final String WIFI_STATE_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED";
    private static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private static final boolean DEBUG = false;
    private static final String TAG = "Data Connection Change Receiver";

    /**
     * OnRecive listeners for intents
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }
        final String mIntentAction = intent.getAction();
        if (mIntentAction != null) {
            if (mIntentAction.equals(INTENT_BOOT_COMPLETED)) {
                // The key is absent until saved, and loadBooleanFromPref then returns false, so by
                // default nothing happens at boot.
                boolean turnOnBoot = NetUtils.loadBooleanFromPref(context, Constants.TURN_ON_WIFI_HOTSPOT_KEY);
                if (turnOnBoot)
                    ApManager.setEnableWiFiAp(context, true);

            } else if (mIntentAction.equals(INTENT_CONNECTIVITY_CHANGE) ||
                    mIntentAction.equals(WIFI_STATE_CHANGED) ||
                    mIntentAction.equals(INTENT_AIRPLANE_MODE) ||
                    mIntentAction.equals(WIFI_NET_STATE) ||
                    mIntentAction.equals(Constants.UPDATE_DATA_ACTION) ||
                    mIntentAction.equals(WIFI_AP_STATE_CHANGED_ACTION)) {
                DataControlWidgetProvider.updateData(context.getApplicationContext());
                SettingsFragment.setSwitches(context.getApplicationContext());

                // Only the alarm-driven refresh re-arms itself; system broadcasts never schedule
                // the alarm here, so the loop stops after the first refresh that finds the hotspot
                // off.
                if (mIntentAction.equals(Constants.UPDATE_DATA_ACTION)) {
                    if (ApManager.isWifiApEnabled(context)) {
                        NetUtils.setOrCancelUpdateDataAlarm(context.getApplicationContext(), true);
                    }
                }
            }
        }
    }

}
