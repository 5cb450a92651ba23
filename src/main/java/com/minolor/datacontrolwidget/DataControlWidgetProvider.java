/*
 * Draws a home-screen widget with four toggles, for mobile data, WiFi, hotspot and airplane mode,
 * and runs the toggle a tapped button asks for. Each button's image carries a broadcast
 * PendingIntent back to this provider with a custom action; onReceive runs the matching manager
 * call, then rebuilds every widget instance through updateData. A rebuild reads the colour and
 * settings-button prefs, builds a fresh RemoteViews per widget and asks the managers to paint each
 * button from live system state. Placing the first widget enables DataConnChangeReceiver and
 * records that in prefs; removing the last disables both.
 */
package com.minolor.datacontrolwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.minolor.datacontrolwidget.cfgactivity.LogActivity;
import com.minolor.datacontrolwidget.managers.AirModeManager;
import com.minolor.datacontrolwidget.managers.ApManager;
import com.minolor.datacontrolwidget.managers.MobileDataManager;

/**
 * Widget provider for enable/disable or set state for mobile data network, WiFi, WiFi Hotspot and Airplane mode.
 */
public class DataControlWidgetProvider extends AppWidgetProvider {

    /**
     * Passed straight to setComponentEnabledSetting.
     */
    private static final int COMPONENT_ENABLED = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    private static final int COMPONENT_DISABLED = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    private static final int COMPONENT_DEFAULT = PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
    public static final boolean DEBUG = false;
    private static final String TAG = "Data Control Widget Provider";

    /**
     * Each array holds, in order, the button image view, its state text view, the 'on' icon and
     * the 'off' icon; setPendingIntent reads only index 0 and setButtonsViews reads indexes 0 to
     * 3. The hotspot array adds the device counter text view at index 4 and is passed on to
     * ApManager.setWiFiApButton.
     */
    private static final int[] mobileViewsIds = {R.id.imageViewCell, R.id.textViewCellState, R.drawable.ic_action_network_cell_on, R.drawable.ic_action_network_cell_off};
    private static final int[] wifiViewsIds = {R.id.imageViewWiFi, R.id.textViewWiFiState, R.drawable.ic_action_network_wifi_on, R.drawable.ic_action_network_wifi_off};
    private static final int[] apViewsIds = {R.id.imageViewWiFiAp, R.id.textViewApState, R.drawable.ic_action_network_wifiap_on, R.drawable.ic_action_network_wifiap_off, R.id.textDevCounter};
    private static final int[] airViewsIds = {R.id.imageViewAirplaneMode, R.id.textViewAirplaneModeState, R.drawable.ic_action_airplane_mode_on, R.drawable.ic_action_airplane_mode_off};

    @Override
    public void onEnabled(Context context) {
        // The framework calls onEnabled when the first instance of this widget is placed; the
        // receiver is switched on so system state changes start redrawing the widget.
        enableReceiver(context);
        super.onEnabled(context);
    }

    /**
     * Method for enable broadcastReceiver
     *
     * @param context
     */
    public static void enableReceiver(Context context) {
        setBroadcastReceiverState(context, DataConnChangeReceiver.class.getName(), COMPONENT_ENABLED);
        // Mirrored in prefs so NetUtils.isWidgetEnabled can report it without asking
        // PackageManager.
        NetUtils.saveBooleanToPref(context, Constants.PRF_WIDGET_ENABLED, true);
    }

    @Override
    public void onDisabled(Context context) {
        // Called when the last widget instance is removed; turning the receiver off stops
        // connectivity broadcasts from waking the app for a widget that no longer exists.
        disableReceiver(context);
        super.onDisabled(context);
    }

    /**
     * Method for disable broadcastReceiver
     *
     * @param context
     */
    private void disableReceiver(Context context) {
        setBroadcastReceiverState(context, DataConnChangeReceiver.class.getName(), COMPONENT_DISABLED);
        NetUtils.saveBooleanToPref(context, Constants.PRF_WIDGET_ENABLED, false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        final String action = intent.getAction();
        // Guards the equals calls below; null or empty actions are dropped before super.onReceive
        // sees them.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Button actions run their toggle first so the redraw below shows the new state; any other
        // action, such as the framework's update broadcast, goes straight to the redraw.
        if (action.equals(Constants.START_MOBILEDATA_WIDGET_PROVIDER)) {
            MobileDataManager.switchDataConnect(context);
        } else if (action.equals(Constants.START_WIFI_WIDGET_PROVIDER)) {
            ApManager.switchWiFiState(context);
        } else if (action.equals(Constants.START_AP_WIDGET_PROVIDER)) {
            ApManager.turnOnOffHotspot(context.getApplicationContext());
        } else if (action.equals(Constants.START_AIRPLANE_WIDGET_PROVIDER)) {
            AirModeManager.airplaneModeChange(context);
        }
        DataControlWidgetProvider.updateData(context);
        // super dispatches the framework's own widget broadcasts to onUpdate, onEnabled and
        // onDisabled; it does nothing with the custom click actions.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (context != null && appWidgetIds != null && appWidgetManager != null) {
            updateWidgetsData(context, appWidgetIds, appWidgetManager);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Method for updating AppWidgetProvider
     *
     * @param context
     * @param appWidgetIds
     * @param appWidgetManager
     */
    private static void updateWidgetsData(Context context, int[] appWidgetIds,
            AppWidgetManager appWidgetManager) {
        if (context == null || appWidgetManager == null) {
            return;
        }

        // A colour that was never saved reads as 0, which setBackgroundColor draws as fully
        // transparent.
        final int color = NetUtils.loadIntFromPref(context, Constants.FRAME_COLOR_KEY);
        boolean isPhone = NetUtils.isPhonePresent(context);
        boolean isShowSettings = NetUtils.isShowSettings(context);
        // Prefs are read once outside the loop, so every instance in one pass gets the same colour
        // and settings-button state.
        int visibility = View.GONE;
        if (isShowSettings) {
            visibility = View.VISIBLE;
        }

        final int numberWidgets = appWidgetIds.length;
        for (int i = 0; i < numberWidgets; i++) {
            // A fresh RemoteViews per widget means every property must be set on each pass;
            // anything skipped falls back to the layout's own value.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.data_control_widget_layout);
            setBackground(color, remoteViews);
            if (isShowSettings) {
                setPendingActivityIntent(context, remoteViews, R.id.imageSettings, Constants.VIEW_SETTINGS_ACTION);
            }
            setSettingsVisibility(remoteViews, visibility);
            // All four broadcasts share request code 0 but differ by action, and PendingIntent
            // identity compares the action, so each button keeps its own intent instead of
            // overwriting the others.
            setPendingIntent(context, remoteViews, mobileViewsIds, Constants.START_MOBILEDATA_WIDGET_PROVIDER);
            setPendingIntent(context, remoteViews, wifiViewsIds, Constants.START_WIFI_WIDGET_PROVIDER);
            setPendingIntent(context, remoteViews, apViewsIds, Constants.START_AP_WIDGET_PROVIDER);
            setPendingIntent(context, remoteViews, airViewsIds, Constants.START_AIRPLANE_WIDGET_PROVIDER);

            final boolean airplaneState = AirModeManager.isAirplaneModeOn(context);
            setButtonsViews(remoteViews, airplaneState, airViewsIds);

            ApManager.setWiFiApButton(remoteViews, ApManager.isWifiApEnabled(context), apViewsIds, context);
            ApManager.setWiFiButton(context, remoteViews, wifiViewsIds);
            // Without a phone radio the mobile frames are left untouched and no data state is
            // painted, so the layout's own visibility for them stands.
            if (isPhone) {
                setMobileFramesVisibility(remoteViews);
                MobileDataManager.setDataState(context, remoteViews,
                        mobileViewsIds);
            }
            appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
        }

    }

    /**
     * Background color
     *
     * @param color
     * @param remoteViews
     */
    private static void setBackground(int color, RemoteViews remoteViews) {
        // setInt calls View.setBackgroundColor by name on the widget's root frame; the value is a
        // packed ARGB colour.
        remoteViews.setInt(R.id.widgetBaseFrame, "setBackgroundColor", color);
    }

    /**
     * For Mobile frames visibility.
     *
     * @param remoteViews
     */
    private static void setMobileFramesVisibility(RemoteViews remoteViews) {
        remoteViews.setInt(R.id.cellDataFrame, "setVisibility", View.VISIBLE);
        remoteViews.setInt(R.id.cellLineFrame, "setVisibility", View.VISIBLE);
    }

    /**
     * For settings view visibility
     *
     * @param remoteViews
     * @param visibility
     */
    private static void setSettingsVisibility(RemoteViews remoteViews, int visibility) {
        remoteViews.setInt(R.id.settingsLineFrame, "setVisibility", visibility);
        remoteViews.setInt(R.id.imageSettings, "setVisibility", visibility);
    }

    /**
     * For Activity start via PendingIntent.
     *
     * @param context
     * @param rv
     * @param id
     * @param action
     */
    private static void setPendingActivityIntent(Context context, RemoteViews rv, int id, String action) {
        Intent intent = new Intent(context, LogActivity.class);
        intent.setAction(action);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this action and refreshes its extras;
        // LogActivity receives VIEW_SETTINGS_ACTION as its intent action.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(id, pendingIntent);
    }

    /**
     * For preparing PendingIntent for providers.
     *
     * @param context
     * @param rv
     * @param viewsIds
     * @param action
     */
    private static void setPendingIntent(Context context, RemoteViews rv, int[] viewsIds, String action) {
        Intent intent = new Intent(context, DataControlWidgetProvider.class);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Only the image view at index 0 is made clickable; the state text beside it does not
        // respond to taps.
        rv.setOnClickPendingIntent(viewsIds[0], pendingIntent);
    }

    /**
     * Drawing of button view and button frame via resource Ids.
     *
     * @param rv
     * @param trigger
     * @param viewsIds
     */
    private static void setButtonsViews(RemoteViews rv, boolean trigger, int[] viewsIds) {
        // A true trigger shows the 'on' icon, the on background and the state text; false shows
        // the 'off' icon and off background and hides the text with GONE. Example: for airViewsIds
        // with airplane mode on, the image gets ic_action_airplane_mode_on and
        // textViewAirplaneModeState becomes visible.
        if (trigger) {
            rv.setImageViewResource(viewsIds[0],
                    viewsIds[2]);
            rv.setInt(viewsIds[0], "setBackgroundResource", R.drawable.button_on);
            rv.setInt(viewsIds[1], "setVisibility", View.VISIBLE);
        } else {
            rv.setImageViewResource(viewsIds[0],
                    viewsIds[3]);
            rv.setInt(viewsIds[0], "setBackgroundResource", R.drawable.button_off);
            rv.setInt(viewsIds[1], "setVisibility", View.GONE);
        }
    }

    /**
     * For setting broadcastReceiver isEnabled pr Disabled
     *
     * @param context
     * @param className
     * @param state
     */
    private static void setBroadcastReceiverState(Context context, String className, int state) {
        final PackageManager mPackageManager = context.getPackageManager();
        // Any exception from PackageManager is caught and dropped, so the caller carries on and
        // still writes PRF_WIDGET_ENABLED.
        try {
            final ComponentName mComponentName = new ComponentName(
                    context.getPackageName(), className);
            // DONT_KILL_APP lets the change apply without the system stopping the app's running
            // process.
            mPackageManager.setComponentEnabledSetting(mComponentName,
                    state, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
        }
    }

    /**
     * Call this method for manual update.
     *
     * @param context
     */
    public static void updateData(Context context) {
        // Lists every placed instance of this provider by ComponentName and rebuilds them all;
        // with no widgets placed, the id array is empty and the loop in updateWidgetsData does
        // nothing.
        if (context != null) {
            AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(context);
            if (mAppWidgetManager != null) {
                ComponentName mComponentName = new ComponentName(context.getPackageName(),
                        DataControlWidgetProvider.class.getName());
                int[] appWidgetsIds = mAppWidgetManager.getAppWidgetIds(mComponentName);
                if (appWidgetsIds != null) {
                    updateWidgetsData(context, appWidgetsIds, mAppWidgetManager);
                }
            }
        }
    }

}
