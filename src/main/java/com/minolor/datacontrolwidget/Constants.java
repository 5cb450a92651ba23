/*
 * Holds the shared string keys and action names that tie the widget together: preference keys read
 * and written through NetUtils, the click actions the widget buttons send back to the provider,
 * and the refresh action the alarm delivers to the receiver.
 */
package com.minolor.datacontrolwidget;

/**
 * Constants for working of the widget
 *
 */

public class Constants {

    public static final String FRAME_COLOR_KEY = "widget_color";
    public static final String TURN_ON_WIFI_HOTSPOT_KEY = "turn_on_wifi_hotspot_boot_completed";
    /**
     * All settings go to this single SharedPreferences file; every NetUtils pref helper opens it
     * in private mode.
     */
    public static final String PREFS_NAME = "com.minolor.datacontrolwidget.DataControlWidgetProvider";
    public static final String PRF_WIDGET_ENABLED = "widget_enabled";
    public static final String PRF_SHOW_SETTINGS = "show_settings_button";
    /**
     * Click actions set on the widget buttons; DataControlWidgetProvider.onReceive matches each
     * one with equals to pick which toggle to run.
     */
    public static final String START_WIFI_WIDGET_PROVIDER = "com.minolor.controldatawidget.action.WIFISTART";
    public static final String START_MOBILEDATA_WIDGET_PROVIDER = "com.minolor.controldatawidget.action.MOBILESTART";
    public static final String START_AP_WIDGET_PROVIDER = "com.minolor.controldatawidget.action.APSTART";
    public static final String START_AIRPLANE_WIDGET_PROVIDER = "com.minolor.controldatawidget.action.AIRPLANESTART";
    public static final String UPDATE_DATA_ACTION = "com.minolor.datacontrolwidget.action.UPDATE";
    public static final String VIEW_SETTINGS_ACTION = "com.minolor.controldatawidget.action.VIEW";
    public static final String PHONE_RADIO_IS_PRESENT = "phone_radio_is_present";

}
