/*
 * Opens LogActivity and works the settings rows, checkboxes and dialogs directly, checking both
 * the views and the saved preferences. Radios are reset before each test. The host has no hotspot,
 * so the hotspot row is checked in its unsupported form. The mobile-data cases cover a GSM phone
 * with an operator and a host without telephony. The other cases cover checkbox persistence across
 * recreation, the colour picker's OK and cancel paths with the widget redrawn on pause, and the
 * connected-devices list against the host's ARP table.
 */
package com.minolor.datacontrolwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.minolor.datacontrolwidget.cfgactivity.LogActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings fragment's rows, checkboxes and dialogs, as LogActivity shows them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private Application app;
    private TelephonyManager phone;

    @Before
    public void radios() {
        Host.resetRadios();
        app = Host.app();
        phone = Host.phone();
    }

    @Test
    public void hotspotRowWithoutHotspotSupportIsHiddenOrDisabled() {
        LogActivity activity = Host.launcher().setup().get();
        assertEquals(app.getString(R.string.not_support_hotspot_label),
                ((TextView) activity.findViewById(R.id.labelApSupported)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.appOnOffSwitch).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonConnectedDevices).getVisibility());
        assertFalse(activity.findViewById(R.id.checkBoxOnBootCompleted).isEnabled());
        // performClick returns false when no click listener is set, so the row must have none.
        assertFalse(activity.findViewById(R.id.layoutAp).performClick());
        // No widget is placed in this test, so the flag stays false.
        assertFalse(NetUtils.isWidgetEnabled(app));
    }

    @Test
    public void mobileDataRowShowsOperatorAndTypeAndTogglesData() throws Exception {
        shadowOf(phone).setNetworkOperatorName("Operator");
        shadowOf(phone).setDataState(TelephonyManager.DATA_CONNECTED);
        LogActivity activity = Host.launcher().setup().get();
        // The label is the operator name followed by the phone type, which resetRadios sets to
        // GSM.
        assertEquals("Operator GSM", ((TextView) activity.findViewById(R.id.labelMobileDataSupport)).getText().toString());
        assertTrue(((Switch) activity.findViewById(R.id.cellDataOnOffSwitch)).isChecked());
        assertTrue(NetUtils.isPhonePresent(app));

        View row = activity.findViewById(R.id.layoutCellData);
        int count = Host.suCommands().size();
        // Data is connected, so the tap must send the command ending in 0. The row must then stay
        // disabled until a connectivity broadcast arrives.
        row.performClick();
        assertEquals("service call phone 86 i32 0 i32 0", Host.nextSuCommand(count));
        assertFalse(row.isEnabled());
        Host.broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(row.isEnabled());
    }

    @Test
    public void mobileDataRowWithoutTelephonyHidesSwitch() {
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        LogActivity activity = Host.launcher().setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.cellDataOnOffSwitch).getVisibility());
        assertEquals(app.getString(R.string.not_support_mobile_data),
                ((TextView) activity.findViewById(R.id.labelMobileDataSupport)).getText().toString());
        // The row has no listener without telephony, and the phone is saved as absent.
        assertFalse(activity.findViewById(R.id.layoutCellData).performClick());
        assertFalse(NetUtils.isPhonePresent(app));
    }

    @Test
    public void checkboxesAreSavedAndReadBack() {
        ActivityController<LogActivity> controller = Host.launcher().setup();
        CheckBox showSettings = controller.get().findViewById(R.id.checkBoxShowSettingsButton);
        assertFalse(showSettings.isChecked());
        // One tap turns the unchecked box on and must save the preference at once.
        showSettings.performClick();
        // Disabled on this host (no hotspot), so set as the checkbox would on a tap.
        ((CheckBox) controller.get().findViewById(R.id.checkBoxOnBootCompleted)).setChecked(true);
        assertTrue(NetUtils.isShowSettings(app));
        assertTrue(NetUtils.loadBooleanFromPref(app, Constants.TURN_ON_WIFI_HOTSPOT_KEY));

        // Recreating the activity reads both boxes back from preferences.
        controller.recreate();
        assertTrue(((CheckBox) controller.get().findViewById(R.id.checkBoxShowSettingsButton)).isChecked());
        assertTrue(((CheckBox) controller.get().findViewById(R.id.checkBoxOnBootCompleted)).isChecked());
    }

    @Test
    public void colourPickerSavesChosenColourAndWidgetRedrawsOnPause() {
        ActivityController<LogActivity> controller = Host.launcher().setup();
        View widget = Host.widget(Host.placeWidget());
        Button colourButton = controller.get().findViewById(R.id.buttonSetColorWidget);
        int saved = NetUtils.loadIntFromPref(app, Constants.FRAME_COLOR_KEY);

        colourButton.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.background_color), shadowOf(picker).getTitle().toString());
        // Sliders are collected in tree order, which matches the picker's alpha, red, green, blue
        // order.
        List<SeekBar> channels = seekBars(picker.getWindow().getDecorView(), new ArrayList<SeekBar>());
        int[] start = {Color.alpha(saved), Color.red(saved), Color.green(saved), Color.blue(saved)};
        int[] chosen = {0x80, 0x10, 0x20, 0x30};
        for (int i = 0; i < 4; i++) {
            // Each slider must start at the saved colour's channel before it is set to 0x80, 0x10,
            // 0x20 or 0x30, which together give 0x80102030.
            assertEquals(start[i], channels.get(i).getProgress());
            channels.get(i).setProgress(chosen[i]);
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(0x80102030, NetUtils.loadIntFromPref(app, Constants.FRAME_COLOR_KEY));
        // The button's left compound drawable must show the chosen colour.
        assertEquals(0x80102030, ((ColorDrawable) colourButton.getCompoundDrawables()[0]).getColor());

        colourButton.performClick();
        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        // Red is moved to 0xFF before cancelling, so a wrongly saved change would show up as
        // 0x80FF2030.
        seekBars(cancelled.getWindow().getDecorView(), new ArrayList<SeekBar>()).get(1).setProgress(0xFF);
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals(0x80102030, NetUtils.loadIntFromPref(app, Constants.FRAME_COLOR_KEY));

        controller.pause();
        // The widget was placed before the colour was chosen and must show the new colour once the
        // activity pauses.
        assertEquals(0x80102030, ((ColorDrawable) widget.findViewById(R.id.widgetBaseFrame).getBackground()).getColor());
    }

    @Test
    public void connectedDevicesDialogListsTheArpTable() throws Exception {
        LogActivity activity = Host.launcher().setup().get();
        // Hidden without hotspot support, but its listener is set as on a device that has one.
        activity.findViewById(R.id.buttonConnectedDevices).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.connected_devices), shadowOf(dialog).getTitle().toString());

        List<String> expected = new ArrayList<String>();
        // Reads the host's real /proc/net/arp, which must exist. A row counts when its fourth
        // column is a MAC of six hex pairs, which skips the header line. Each such row is expected
        // as the MAC, a newline, and the IP from the first column.
        for (String line : Files.readAllLines(Paths.get("/proc/net/arp"))) {
            String[] columns = line.trim().split("\\s+");
            if (columns.length > 3 && columns[3].matches("(\\p{XDigit}\\p{XDigit}:){5}\\p{XDigit}\\p{XDigit}")) {
                expected.add(columns[3] + "\n" + columns[0]);
            }
        }
        // With no matching rows, the list must show only the none-paired string.
        if (expected.isEmpty()) {
            expected.add(app.getString(R.string.none_paired));
        }
        ListAdapter rows = dialog.getListView().getAdapter();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            shown.add(rows.getItem(i).toString());
        }
        // The rows must match in both content and order.
        assertEquals(expected, shown);
    }

    /**
     * A depth-first walk in child index order that adds each SeekBar to found and returns that
     * same list. A SeekBar's own children are not searched.
     */
    private static List<SeekBar> seekBars(View view, List<SeekBar> found) {
        if (view instanceof SeekBar) {
            found.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                seekBars(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
