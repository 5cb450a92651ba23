/*
 * Drives the receiver through real broadcasts and alarms, then checks what it redraws and
 * schedules. Each test first resets the cached radio managers, because they outlive a test. The
 * cases cover six state actions reaching both the widget and the settings switch. They also cover
 * the 30 s refresh alarm being set once, cancelled and not re-armed while the hotspot is off, and
 * boot turning Wi-Fi off only when the hotspot-on-boot preference is set.
 */
package com.minolor.datacontrolwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.Switch;

import com.minolor.datacontrolwidget.cfgactivity.LogActivity;
import com.minolor.datacontrolwidget.managers.ApManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** System state broadcasts, the refresh alarm and boot, as they reach the receiver. */
@RunWith(RobolectricTestRunner.class)
public class DataConnChangeReceiverTest {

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
    public void stateBroadcastsRedrawWidgetAndSettingsSwitches() {
        LogActivity activity = Host.launcher().setup().get();
        Switch dataSwitch = activity.findViewById(R.id.cellDataOnOffSwitch);
        ImageView dataButton = Host.widget(Host.placeWidget()).findViewById(R.id.imageViewCell);
        String[] actions = {"android.net.conn.CONNECTIVITY_CHANGE", WifiManager.WIFI_STATE_CHANGED_ACTION,
                WifiManager.NETWORK_STATE_CHANGED_ACTION, Intent.ACTION_AIRPLANE_MODE_CHANGED,
                "android.net.wifi.WIFI_AP_STATE_CHANGED", Constants.UPDATE_DATA_ACTION};
        boolean connected = false;
        for (String action : actions) {
            // Data state flips before each action, starting connected, so every broadcast must
            // cause a visible change. A receiver that ignored one action would leave the previous
            // state in place and fail. The action string is the assert message, so a failure names
            // the broadcast.
            connected = !connected;
            shadowOf(phone).setDataState(connected ? TelephonyManager.DATA_CONNECTED : TelephonyManager.DATA_DISCONNECTED);
            Host.broadcast(action);
            assertEquals(action, connected, dataSwitch.isChecked());
            assertEquals(action, connected ? R.drawable.ic_action_network_cell_on : R.drawable.ic_action_network_cell_off,
                    Host.drawn(dataButton));
        }
    }

    @Test
    public void refreshAlarmIsSetCancelledAndNotReArmedWithHotspotOff() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        NetUtils.setOrCancelUpdateDataAlarm(app, true);
        // A second set with the same arguments must replace the first alarm rather than add
        // another.
        NetUtils.setOrCancelUpdateDataAlarm(app, true);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The alarm must be due about 30000 ms from now, with 2 s of slack for the time the calls
        // take.
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 30000) < 2000);
        NetUtils.setOrCancelUpdateDataAlarm(app, false);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        ImageView wifiButton = Host.widget(Host.placeWidget()).findViewById(R.id.imageViewWiFi);
        NetUtils.setOrCancelUpdateDataAlarm(app, true);
        wifi.setWifiEnabled(false);
        // The alarm's broadcast fires after Wi-Fi is turned off, and idle() delivers it. The
        // widget must then show Wi-Fi off, and no new alarm may follow.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Host.idle();
        assertEquals(R.drawable.ic_action_network_wifi_off, Host.drawn(wifiButton));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void bootTriesHotspotOnlyWhenChecked() {
        // Without the preference, boot leaves Wi-Fi on, as resetRadios set it.
        Host.broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertTrue(wifi.isWifiEnabled());

        NetUtils.saveBooleanToPref(app, Constants.TURN_ON_WIFI_HOTSPOT_KEY, true);
        Host.broadcast(Intent.ACTION_BOOT_COMPLETED);
        // Station Wi-Fi goes off first; the hotspot itself is not supported on this host.
        assertFalse(wifi.isWifiEnabled());
        assertFalse(ApManager.isWifiApEnabled(app));
    }
}
