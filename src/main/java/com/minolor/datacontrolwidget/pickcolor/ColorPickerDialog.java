/*
 * Builds a colour picker dialog in code: a swatch sits above four labelled 0–255 sliders, one per
 * ARGB channel, each seeded from the initial colour. Every slider move rebuilds the colour from
 * all four sliders and repaints the swatch, so the color field follows the sliders. OK passes the
 * field's value at tap time to the listener, and cancel just closes the dialog.
 */
package com.minolor.datacontrolwidget.pickcolor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Colour picker: one slider each for alpha, red, green and blue, starting from the initial
 * colour, and a swatch that shows the colour as it is set. OK hands the colour to the listener;
 * cancel hands nothing.
 */
public class ColorPickerDialog implements SeekBar.OnSeekBarChangeListener {

    /**
     * Labels are in ARGB order, so index i here matches channelBars[i] and the argument order of
     * Color.argb in onProgressChanged.
     */
    private static final String[] CHANNELS = {"Alpha", "Red", "Green", "Blue"};

    private final AlertDialog dialog;
    private final SeekBar[] channelBars = new SeekBar[CHANNELS.length];
    private final View swatch;
    private int color;

    public ColorPickerDialog(Context context, int initialColor, final OnColorSelectListener listener,
                             int titleResId) {
        color = initialColor;
        // 16 dp in pixels, truncated. At density 2.0 this is 32 px, which makes the swatch below
        // 96 px tall.
        int padding = (int) (16f * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        swatch = new View(context);
        swatch.setBackgroundColor(color);
        layout.addView(swatch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3 * padding));

        int[] channels = {Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < CHANNELS.length; i++) {
            TextView label = new TextView(context);
            label.setText(CHANNELS[i]);
            layout.addView(label);
            channelBars[i] = new SeekBar(context);
            channelBars[i].setMax(255);
            channelBars[i].setProgress(channels[i]);
            // The listener is attached after setProgress, so seeding a slider never calls
            // onProgressChanged while later slots of channelBars are still null.
            channelBars[i].setOnSeekBarChangeListener(this);
            layout.addView(channelBars[i]);
        }

        dialog = new AlertDialog.Builder(context)
                .setTitle(titleResId)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        listener.colorSelect(color);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reads all four sliders, not only the one that moved. With alpha 0x80, red 0x10, green
        // 0x20 and blue 0x30 this gives 0x80102030.
        color = Color.argb(channelBars[0].getProgress(), channelBars[1].getProgress(),
                channelBars[2].getProgress(), channelBars[3].getProgress());
        swatch.setBackgroundColor(color);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
