/*
 * Places the widget as a launcher would and checks its RemoteViews after updateData and after taps
 * sent through the buttons' PendingIntents. Radios are reset before each test because the managers
 * are cached across tests. The cases cover drawing from preferences and radio state, the four
 * Wi-Fi states, and toggling Wi-Fi and airplane mode. They also cover the root-shell command for
 * mobile data, the hotspot button on a host with no hotspot, the optional settings button, and
 * enabling and disabling the receiver with the first and last widget.
 */
package com.minolor.datacontrolwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minolor.datacontrolwidget.cfgactivity.LogActivity;
import com.minolor.datacontrolwidget.managers.AirModeManager;
import com.minolor.datacontrolwidget.managers.ApManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

/** The widget as Android places it, its buttons tapped through their PendingIntents. */
@RunWith(RobolectricTestRunner.class)
public class DataControlWidgetProviderTest {

    private Application app;
    private TelephonyManager phone;
    private WifiManager wifi;

    @Before
    public void radios() {
        Host.resetRadios();
        app = Host.app();
        phone = Host.phone();
        wifi = Host.wifi();
    }

    @Test
    public void drawsStateFromSettingsAndRadios() {
        View widget = Host.widget(Host.placeWidget());
        // Before any preference is saved, the mobile-data frame and the settings button are
        // hidden.
        assertEquals(View.GONE, widget.findViewById(R.id.cellDataFrame).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.imageSettings).getVisibility());

        NetUtils.saveIntToPref(app, Constants.FRAME_COLOR_KEY, 0x80102030);
        // Marks the phone as present so that updateData shows the mobile-data rows.
        NetUtils.savePhonePresent(app, true);
        shadowOf(phone).setDataState(TelephonyManager.DATA_CONNECTED);
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setNetworkId(3);
        shadowOf(wifi).setConnectionInfo(info);
        // A single updateData call must redraw the already placed widget from all the saved
        // preferences and shadowed radio states.
        DataControlWidgetProvider.updateData(app);

        assertEquals(0x80102030, ((ColorDrawable) widget.findViewById(R.id.widgetBaseFrame).getBackground()).getColor());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.cellDataFrame).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.cellLineFrame).getVisibility());
        assertEquals(R.drawable.ic_action_network_cell_on, Host.drawn((ImageView) widget.findViewById(R.id.imageViewCell)));
        // The LTE network type must appear by its name in the cell label.
        assertEquals("LTE", ((TextView) widget.findViewById(R.id.textViewCellState)).getText().toString());
        assertEquals(R.drawable.ic_action_network_wifi_on, Host.drawn((ImageView) widget.findViewById(R.id.imageViewWiFi)));
        // The check uses contains rather than equals, so it holds whether the SSID is shown with
        // quotes or alongside other text.
        assertTrue(((TextView) widget.findViewById(R.id.textViewWiFiState)).getText().toString().contains("Home"));
        assertEquals(R.drawable.ic_action_network_wifiap_off, Host.drawn((ImageView) widget.findViewById(R.id.imageViewWiFiAp)));
        assertEquals(View.GONE, widget.findViewById(R.id.textViewApState).getVisibility());
        assertEquals(R.drawable.ic_action_airplane_mode_off, Host.drawn((ImageView) widget.findViewById(R.id.imageViewAirplaneMode)));
    }

    @Test
    public void wifiButtonDrawsEachWifiState() {
        View widget = Host.widget(Host.placeWidget());
        ImageView button = widget.findViewById(R.id.imageViewWiFi);
        View label = widget.findViewById(R.id.textViewWiFiState);
        int[][] drawn = {
                // state, icon, button enabled, background, label visibility
                {WifiManager.WIFI_STATE_ENABLING, R.drawable.ic_action_network_wifi_on, 0, R.drawable.button_background_pressed, View.GONE},
                {WifiManager.WIFI_STATE_ENABLED, R.drawable.ic_action_network_wifi_on, 1, R.drawable.button_on, View.VISIBLE},
                {WifiManager.WIFI_STATE_DISABLING, R.drawable.ic_action_network_wifi_off, 0, R.drawable.button_background_pressed, View.VISIBLE},
                {WifiManager.WIFI_STATE_DISABLED, R.drawable.ic_action_network_wifi_off, 1, R.drawable.button_off, View.GONE}};
        for (int[] state : drawn) {
            shadowOf(wifi).setWifiState(state[0]);
            DataControlWidgetProvider.updateData(app);
            assertEquals(state[1], Host.drawn(button));
            // The table stores the enabled flag as 1 or 0 because it is an int array. Both
            // transitional states disable the button and use the pressed background. The label
            // shows only for ENABLED and DISABLING.
            assertEquals(state[2] == 1, button.isEnabled());
            assertEquals(state[3], shadowOf(button.getBackground()).getCreatedFromResId());
            assertEquals(state[4], label.getVisibility());
        }
    }

    @Test
    public void wifiButtonTogglesWifi() {
        ImageView button = Host.widget(Host.placeWidget()).findViewById(R.id.imageViewWiFi);
        // Wi-Fi starts enabled from resetRadios, so the first tap must turn it off and the second
        // must turn it back on, redrawing the icon each time.
        Host.click(button);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(R.drawable.ic_action_network_wifi_off, Host.drawn(button));
        Host.click(button);
        assertTrue(wifi.isWifiEnabled());
        assertEquals(R.drawable.ic_action_network_wifi_on, Host.drawn(button));
    }

    @Test
    public void mobileDataButtonAsksRootShellByDataState() throws Exception {
        NetUtils.savePhonePresent(app, true);
        ImageView button = Host.widget(Host.placeWidget()).findViewById(R.id.imageViewCell);

        // Counts the lines already in the su log. Each tap should add exactly one line, so the
        // expected command is looked up past this count.
        int count = Host.suCommands().size();
        shadowOf(phone).setDataState(TelephonyManager.DATA_CONNECTED);
        Host.click(button);
        // With data connected the command's last argument is 0; with data disconnected it is 1.
        assertEquals("service call phone 86 i32 0 i32 0", Host.nextSuCommand(count));

        shadowOf(phone).setDataState(TelephonyManager.DATA_DISCONNECTED);
        Host.click(button);
        assertEquals("service call phone 86 i32 0 i32 1", Host.nextSuCommand(count + 1));

        shadowOf(phone).setDataState(TelephonyManager.DATA_CONNECTING);
        Host.click(button);
        // While data is connecting, a tap must write nothing. The pause gives a late command time
        // to appear, yet the count must still equal the two earlier lines, and no activity may
        // start.
        Thread.sleep(1000);
        assertEquals(count + 2, Host.suCommands().size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void hotspotButtonWithoutHotspotSupportChangesNothing() {
        ImageView button = Host.widget(Host.placeWidget()).findViewById(R.id.imageViewWiFiAp);
        Host.click(button);
        // This host has no hotspot, so the tap must leave the hotspot off, Wi-Fi on, no refresh
        // alarm scheduled and the off icon shown.
        assertFalse(ApManager.isWifiApEnabled(app));
        assertTrue(wifi.isWifiEnabled());
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        assertEquals(R.drawable.ic_action_network_wifiap_off, Host.drawn(button));
    }

    @Test
    public void airplaneButtonTogglesBothWays() {
        View widget = Host.widget(Host.placeWidget());
        ImageView button = widget.findViewById(R.id.imageViewAirplaneMode);
        // The first pass turns airplane mode on and the second turns it off, so each tap is
        // checked in both directions.
        for (boolean on : new boolean[]{true, false}) {
            Host.click(button);
            assertEquals(on, AirModeManager.isAirplaneModeOn(app));
            // The setting lives in the Global table on Android 4.2 and later.
            assertEquals(on ? 1 : 0, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            Intent last = sent.get(sent.size() - 1);
            assertEquals(Intent.ACTION_AIRPLANE_MODE_CHANGED, last.getAction());
            // The default is the opposite of the expected value, so a broadcast without the state
            // extra fails.
            assertEquals(on, last.getBooleanExtra("state", !on));
            assertEquals(on ? R.drawable.ic_action_airplane_mode_on : R.drawable.ic_action_airplane_mode_off,
                    Host.drawn(button));
            assertEquals(on ? View.VISIBLE : View.GONE,
                    widget.findViewById(R.id.textViewAirplaneModeState).getVisibility());
        }
    }

    @Test
    public void settingsButtonShownWhenCheckedOpensLogActivity() {
        // The preference is saved before the widget is placed, so the widget's first draw must
        // already show the settings row.
        NetUtils.saveBooleanToPref(app, Constants.PRF_SHOW_SETTINGS, true);
        View widget = Host.widget(Host.placeWidget());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.settingsLineFrame).getVisibility());
        Host.click(widget.findViewById(R.id.imageSettings));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LogActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Constants.VIEW_SETTINGS_ACTION, started.getAction());
    }

    @Test
    public void firstWidgetEnablesReceiverAndLastRemovedDisablesIt() {
        ComponentName receiver = new ComponentName(app, DataConnChangeReceiver.class);
        ComponentName provider = new ComponentName(app, DataControlWidgetProvider.class);
        PackageManager packages = app.getPackageManager();
        int widgetId = Host.placeWidget();
        // Placing the first widget must enable the receiver component and record the widget as
        // enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packages.getComponentEnabledSetting(receiver));
        assertTrue(NetUtils.isWidgetEnabled(app));

        // Sends DELETED for the widget id and then DISABLED, the order the system uses when the
        // last widget goes. idle() delivers both broadcasts before the checks.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider));
        Host.idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getComponentEnabledSetting(receiver));
        assertFalse(NetUtils.isWidgetEnabled(app));
    }
}
