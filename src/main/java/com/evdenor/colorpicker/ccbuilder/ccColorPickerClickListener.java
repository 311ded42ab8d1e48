package com.evdenor.colorpicker.ccbuilder;

import android.content.DialogInterface;

/**
 * Called by the picker's positive button with the selected colour; allColors holds it too.
 */
public interface ccColorPickerClickListener {
    /**
     * In this picker, allColors is a one-element array.
     */
    void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors);
}
