/*
 * Settings screen hosted by LogActivity: it toggles the Wi-Fi hotspot and mobile data, picks the
 * widget frame color and stores widget flags in preferences. The switches and rows sit in static
 * fields, so setSwitches, being public static, can refresh them with only a Context. The showing
 * flag limits that refresh to the time after onCreateView and before the activity finishes.
 * Tapping a row disables it and asks a manager to toggle the state; setSwitches sets the real
 * state and enables the row again. onPause pushes the current settings to the widget through
 * DataControlWidgetProvider.updateData.
 */
package com.minolor.datacontrolwidget.cfgactivity;

import android.app.Activity;
import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.minolor.datacontrolwidget.Constants;
import com.minolor.datacontrolwidget.DataControlWidgetProvider;
import com.minolor.datacontrolwidget.NetUtils;
import com.minolor.datacontrolwidget.R;
import com.minolor.datacontrolwidget.managers.ApManager;
import com.minolor.datacontrolwidget.managers.MobileDataManager;
import com.minolor.datacontrolwidget.pickcolor.ColorPickerDialog;
import com.minolor.datacontrolwidget.pickcolor.OnColorSelectListener;

public class SettingsFragment extends Fragment {
    /**
     * Static so setSwitches can reach these views without a fragment instance; they point at the
     * views of the most recently created layout.
     */
    private static Switch cellDataSwitch;
    private static Switch apSwitch;
    private static TextView hotspotLabel;
    private static LinearLayout layoutAp;
    private static LinearLayout layoutCellData;
    /**
     * Default frame color: alpha 200 of 255 over dark gray (48, 48, 48); onCreateView replaces it
     * with a saved non-zero preference.
     */
    private static int mFrameColor = Color.argb(200, 48, 48, 48);
    /**
     * True from the end of onCreateView until the constructor runs again or the activity finishes;
     * while it is false, setSwitches does nothing.
     */
    private static boolean showing = false;

    private Button setColorBackgroundButton;

    /**
     * Scales the 20-unit color swatch in setColorDrawable to pixels; it stays 1 until onCreateView
     * reads the display's value.
     */
    private static float density = 1f;

    public SettingsFragment() {
        showing = false;
    }

    // Add Widget and finish configurations activity
    final View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // This listener is attached only when a widget id came in, so getWidgetId returns a
            // real id here; the cast requires the host to be LogActivity.
            appConfigFinish(((LogActivity) getActivity()).getWidgetId());
        }
    };

    // Dialog showing Wi-Fi clients information
    final View.OnClickListener mConnectedDevicesButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            new ConnectedDevicesDialog(getActivity()).show();
        }
    };

    // Start Color Pick Dialog
    final View.OnClickListener mChangeColorClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            new ColorPickerDialog(getActivity(), mFrameColor, mColorSelectListener, R.string.background_color).show();
        }
    };

    // Listener for selected color and save it
    final OnColorSelectListener mColorSelectListener = new OnColorSelectListener() {
        public void colorSelect(int color) {
            // The static field feeds the next picker dialog, the preference is what the widget
            // reads, and the button swatch shows the choice at once.
            mFrameColor = color;

            NetUtils.saveIntToPref(getActivity(), Constants.FRAME_COLOR_KEY, color);
            setColorDrawable(setColorBackgroundButton, mFrameColor);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_log, container, false);

        density = getActivity().getResources().getDisplayMetrics().density;

        // Set Widget button
        Button setWidgetButton = (Button) rootView.findViewById(R.id.buttonAddWidget);
        // The button is active only when a widget id was passed in; otherwise it is removed from
        // the layout with GONE.
        if (!((LogActivity) getActivity()).isNotFromSetWidget()) {
            setWidgetButton.setOnClickListener(mButtonClickListener);
        } else {
            setWidgetButton.setVisibility(View.GONE);
        }
        TextView deviceInfo = (TextView) rootView.findViewById(R.id.textViewDeviceInfo);
        deviceInfo.setText(Html.fromHtml(ConfigurationUtils.getDeviceInfo()));

        /*************** HOTSPOT **************/
        layoutAp = (LinearLayout) rootView.findViewById(R.id.layoutAp);
        hotspotLabel = (TextView) rootView.findViewById(R.id.labelApSupported);
        apSwitch = (Switch) rootView.findViewById(R.id.appOnOffSwitch);
        // The switch only displays state; taps go to the surrounding row, and setSwitches sets its
        // checked state from the system.
        apSwitch.setClickable(false);

        if (ApManager.isApSupported()) {
            layoutAp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The row stays disabled, blocking further taps, until setSwitches enables it
                    // again after the state is refreshed.
                    layoutAp.setEnabled(false);

                    Context context = getActivity().getApplicationContext();

                    // Simple way enable widget if autorun not active
                    if (!NetUtils.isWidgetEnabled(context)) {
                        // When NetUtils reports the widget as not enabled, the provider's receiver
                        // is enabled before the hotspot is toggled.
                        DataControlWidgetProvider.enableReceiver(context);
                    }

                    // Switch hotspot state
                    ApManager.turnOnOffHotspot(context);
                }
            });
        }

        /*************** MOBILE DATA CONNECTION **************/
        layoutCellData = (LinearLayout) rootView.findViewById(R.id.layoutCellData);
        TextView cellSuppLabel = (TextView) rootView.findViewById(R.id.labelMobileDataSupport);
        cellDataSwitch = (Switch) rootView.findViewById(R.id.cellDataOnOffSwitch);
        cellDataSwitch.setClickable(false);
        // Hide mobile data switch if data transfer is not supported
        if (!MobileDataManager.isDataTransferSupported(getActivity())) {
            cellDataSwitch.setVisibility(View.GONE);
        } else {
            // With operator name "X" and phone type text "Y" the label reads "X Y"; with an empty
            // operator name it reads "Y", because the space is added only after a non-empty name.
            String mobText = MobileDataManager.getOpName(getActivity());

            if (!TextUtils.isEmpty(mobText)) {
                mobText += " ";
            }
            mobText += MobileDataManager.getPhoneType(getActivity());

            cellSuppLabel.setText(Html.fromHtml("<b>" + mobText + "</b>"));

            // Save cellular data present for widget create
            NetUtils.savePhonePresent(getActivity(), true);

            layoutCellData.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Same pattern as the hotspot row: setSwitches enables the row again.
                    layoutCellData.setEnabled(false);

                    Context context = getActivity().getApplicationContext();

                    // Switch cellular data connection
                    MobileDataManager.switchDataConnect(context);
                }
            });
        }

        // Show settings button on widget flag
        CheckBox checkBoxShowSettings = (CheckBox) rootView.findViewById(R.id.checkBoxShowSettingsButton);
        boolean showSettings = NetUtils.loadBooleanFromPref(getActivity(), Constants.PRF_SHOW_SETTINGS);
        checkBoxShowSettings.setChecked(showSettings);
        checkBoxShowSettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                NetUtils.saveBooleanToPref(getActivity(), Constants.PRF_SHOW_SETTINGS, isChecked);
            }
        });

        // Turn on hotspot at system boot up checkbox
        CheckBox checkBoxTurnOnBootHotspot = (CheckBox) rootView.findViewById(R.id.checkBoxOnBootCompleted);
        boolean turnOnBoot = NetUtils.loadBooleanFromPref(getActivity(), Constants.TURN_ON_WIFI_HOTSPOT_KEY);
        checkBoxTurnOnBootHotspot.setChecked(turnOnBoot);
        checkBoxTurnOnBootHotspot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                NetUtils.saveBooleanToPref(getActivity(), Constants.TURN_ON_WIFI_HOTSPOT_KEY, isChecked);
            }
        });

        // Load widget color if any saved, else save default color
        int savedColor = NetUtils.loadIntFromPref(getActivity(), Constants.FRAME_COLOR_KEY);
        // Zero counts as no saved color, so the default is written to the preference; a stored 0
        // (Color.TRANSPARENT) is treated the same way.
        if (savedColor == 0) {
            NetUtils.saveIntToPref(getActivity(), Constants.FRAME_COLOR_KEY, mFrameColor);
        } else {
            mFrameColor = savedColor;
        }

        // Show connected devices dialog button
        Button connectedDevicesButton = (Button) rootView.findViewById(R.id.buttonConnectedDevices);
        connectedDevicesButton.setOnClickListener(mConnectedDevicesButtonClickListener);

        setColorBackgroundButton = (Button) rootView.findViewById(R.id.buttonSetColorWidget);
        setColorBackgroundButton.setOnClickListener(mChangeColorClickListener);
        setColorDrawable(setColorBackgroundButton, mFrameColor);

        // When the hotspot is not supported, its boot checkbox is disabled and its switch and
        // devices button are hidden; the row remains, with no click listener.
        if (!ApManager.isApSupported()) {
            checkBoxTurnOnBootHotspot.setEnabled(false);
            connectedDevicesButton.setVisibility(View.GONE);
            apSwitch.setVisibility(View.GONE);
        }

        showing = true;

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the switches match changes made outside the app, for example in
        // system settings.
        setSwitches(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Update widget data
        DataControlWidgetProvider.updateData(getActivity().getApplicationContext());

        // Set static showing false to prevent update clickable in some special cases
        if (getActivity().isFinishing()) {
            showing = false;
        }
    }

    // Set Switches according current state
    public static void setSwitches(Context context) {
        // Leaves all views untouched when the context is null or no layout is showing.
        if (context != null && showing) {
            if (MobileDataManager.isDataTransferSupported(context)) {
                if (cellDataSwitch != null) {
                    // Only DATA_CONNECTED shows as on; any other data state shows as off.
                    cellDataSwitch.setChecked(MobileDataManager.getDataState() == TelephonyManager.DATA_CONNECTED);
                }

                if (layoutCellData != null) {
                    layoutCellData.setEnabled(true);
                }
            }

            if (ApManager.isApSupported()) {
                // All three hotspot views must be set before any of them is updated.
                if (apSwitch != null && hotspotLabel != null && layoutAp != null) {
                    apSwitch.setChecked(ApManager.isWifiApEnabled(context));
                    hotspotLabel.setText(Html.fromHtml("SSID <b>" + ApManager.getWiFiApNetName(context) + "</b>"));

                    layoutAp.setEnabled(true);
                }
            }
        }
    }

    // Finish Configuration activity from settings button, set widget
    private void appConfigFinish(int widgetId) {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // RESULT_OK with the widget id tells the widget host to keep the new widget, replacing the
        // RESULT_CANCELED set in LogActivity.
        getActivity().setResult(Activity.RESULT_OK, resultValue);
        getActivity().finish(); // Setting widget here
    }

    private void setColorDrawable(Button button, int color) {
        if (button != null) {
            ColorDrawable mColorDrawable = new ColorDrawable(color);
            // At density 2.0 this gives a 40 px square, and at 1.5 a 30 px square;
            // setCompoundDrawables draws using these bounds, and a ColorDrawable has no size of
            // its own.
            int side = (int) (20f * density);
            mColorDrawable.setBounds(0, 0, side, side);
            button.setCompoundDrawables(mColorDrawable, null, null, null);
        }
    }
}
