/*
 * Wraps AlertDialog.Builder with chained setters that configure one ccColorPickerView, which is
 * created along with the builder. build puts the wheel, and optionally an EditText, in a vertical
 * layout and keeps the two in step in both directions: a touch writes the hex into the field, and
 * valid typed text selects that colour. The positive button reads the wheel's selection when it is
 * clicked. build adds the same wheel view to a new layout each time, and a view can have only one
 * parent.
 */
package com.evdenor.colorpicker.ccbuilder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evdenor.colorpicker.ccColorPickerView;

/**
 * Builds the colour picker dialog: the wheel and, with showColorEdit, a field for the colour as
 * #AARRGGBB.
 */
public class ccColorPickerDialogBuilder {
    private final AlertDialog.Builder ccbuilder;
    private final ccColorPickerView cccolorPickerView;
    private boolean ccshowColorEdit;
    private int cccolorEditTextColor = Color.BLACK;

    private ccColorPickerDialogBuilder(Context context) {
        ccbuilder = new AlertDialog.Builder(context);
        // One wheel serves every setter, and it keeps its state until build places it in the
        // dialog.
        cccolorPickerView = new ccColorPickerView(context);
    }

    public static ccColorPickerDialogBuilder with(Context context) {
        return new ccColorPickerDialogBuilder(context);
    }

    public ccColorPickerDialogBuilder setTitle(String title) {
        ccbuilder.setTitle(title);
        return this;
    }

    public ccColorPickerDialogBuilder initialColor(int initialColor) {
        cccolorPickerView.setSelectedColor(initialColor);
        return this;
    }

    /** The flower is the only wheel this picker draws. */
    public ccColorPickerDialogBuilder wheelType(ccColorPickerView.WHEEL_TYPE wheelType) {
        // The argument is not read, so every call leaves the picker unchanged.
        return this;
    }

    public ccColorPickerDialogBuilder density(int density) {
        // The dots are laid out at the view's current size, which is 0 before the dialog shows.
        // onSizeChanged lays them out again at the real size.
        cccolorPickerView.setDensity(density);
        return this;
    }

    public ccColorPickerDialogBuilder setPositiveButton(CharSequence text, final ccColorPickerClickListener onClickListener) {
        ccbuilder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This is read when the button is clicked, so it reflects the last touch or valid
                // typed colour.
                int ccselected = cccolorPickerView.getSelectedColor();
                // The array holds just the selected colour.
                onClickListener.onClick(dialog, ccselected, new Integer[]{ccselected});
            }
        });
        return this;
    }

    public ccColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        ccbuilder.setNegativeButton(text, onClickListener);
        return this;
    }

    public ccColorPickerDialogBuilder showColorEdit(boolean showEdit) {
        ccshowColorEdit = showEdit;
        return this;
    }

    /**
     * The colour is applied only inside build, so this has to be called before build.
     */
    public ccColorPickerDialogBuilder setColorEditTextColor(int argb) {
        cccolorEditTextColor = argb;
        return this;
    }

    public AlertDialog build() {
        Context cccontext = ccbuilder.getContext();
        LinearLayout cclayout = new LinearLayout(cccontext);
        cclayout.setOrientation(LinearLayout.VERTICAL);
        cclayout.addView(cccolorPickerView);
        if (ccshowColorEdit) {
            EditText cccolorEdit = new EditText(cccontext);
            cccolorEdit.setSingleLine();
            cccolorEdit.setTextColor(cccolorEditTextColor);
            // setColorEdit writes the current selection into the field before the watcher below is
            // added, so that first text does not pass through it.
            cccolorPickerView.setColorEdit(cccolorEdit);
            // A valid colour typed in is selected; anything else leaves the selection as it was.
            cccolorEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // For example, "#80FF0000" selects half-transparent red. An unfinished
                        // entry such as "#FF" throws and is ignored while the user is still
                        // typing. No loop arises, because setSelectedColor does not write back
                        // into the field.
                        cccolorPickerView.setSelectedColor(Color.parseColor(s.toString()));
                    } catch (IllegalArgumentException e) {
                    }
                }
            });
            cclayout.addView(cccolorEdit);
        }
        // The layout becomes the dialog's content, with the wheel first and the field under it
        // when it is shown.
        ccbuilder.setView(cclayout);
        return ccbuilder.create();
    }
}
