package com.minolor.datacontrolwidget.pickcolor;

/**
 * Receives the colour chosen in ColorPickerDialog.
 */
public interface OnColorSelectListener {

    /**
     * Receives an ARGB int; ColorPickerDialog calls it only when OK is pressed.
     */
    void colorSelect(int color);
}
