/*
 * Robolectric tests of the dialog that edits a text bubble. setBubbleTextView binds a bubble and
 * an id, and the dialog's input starts with that bubble's text. The done button, or the keyboard's
 * done action, closes the dialog and passes the view, text, colour, two bubble drawables and the
 * id to the CompleteCallBack. The colour button opens a picker dialog with a wheel and a hex
 * field, and only its OK button changes the input's text colour.
 */
package com.evdenor.backgrounderaser.code.ccview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.evdenor.backgrounderaser.R;
import com.evdenor.colorpicker.ccColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ccBubbleInputDialogTest {
    private Activity activity;
    private ccBubbleTextView bubble;
    private ccBubbleInputDialog dialog;
    private EditText input;
    /**
     * The callback's arguments in call order; null until the first completion.
     */
    private Object[] completed;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bubble = new ccBubbleTextView(activity);
        dialog = new ccBubbleInputDialog(activity);
        dialog.setCompleteCallBack(new ccBubbleInputDialog.CompleteCallBack() {
            @Override
            public void onComplete(View view, String mStr, int ccfontcolor, int bubbleResId, int bubbleAltResId, int id) {
                completed = new Object[]{view, mStr, ccfontcolor, bubbleResId, bubbleAltResId, id};
            }
        });
        // Found once, because the same EditText is reused each time the dialog opens.
        input = (EditText) dialog.findViewById(R.id.et_bubble_input);
    }

    private void open() {
        // The id 7 comes back as the last callback argument.
        dialog.setBubbleTextView(bubble, 7);
        dialog.show();
    }

    @Test
    public void doneHandsBackTheTextTheColourAndTheStyle() {
        open();
        assertEquals("", input.getText().toString());
        input.setText("Hello");
        // After these two clicks, done reports red and the ccbubble3 pair of drawables.
        dialog.findViewById(R.id.btnimage).performClick();
        dialog.findViewById(R.id.ccv3).performClick();
        dialog.findViewById(R.id.tv_action_done).performClick();

        assertFalse(dialog.isShowing());
        assertSame(bubble, completed[0]);
        assertEquals("Hello", completed[1]);
        assertEquals(Color.RED, completed[2]);
        assertEquals(R.drawable.ccbubble3, completed[3]);
        assertEquals(R.drawable.ccbubble3a, completed[4]);
        assertEquals(7, completed[5]);

        bubble.setText("Hi there");
        open();
        assertEquals("Hi there", input.getText().toString());
        // Reopening takes the bubble's current text and places the cursor at its end; "Hi there"
        // is 8 characters long.
        assertEquals(8, input.getSelectionStart());
    }

    @Test
    public void theKeyboardsDoneActionCompletesToo() {
        open();
        input.setText("Typed");
        // The keyboard's done action completes the same way as the done button.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(dialog.isShowing());
        assertEquals("Typed", completed[1]);
    }

    /**
     * Depth-first search in child order that returns the first view of that type, or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the picker from the colour button, laid out and ready for touches. */
    private AlertDialog picker() {
        dialog.findViewById(R.id.btncolor).performClick();
        // Idling lets the picker lay out, so the wheel has a real size before touch coordinates
        // are taken from it.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog picker, int button) {
        picker.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theColourPickedOnTheWheelOrTypedInColoursTheText() {
        open();
        AlertDialog picker = picker();
        ccColorPickerView wheel = find(picker.getWindow().getDecorView(), ccColorPickerView.class);
        long now = SystemClock.uptimeMillis();
        // The left edge of the wheel is the outer ring at 180 degrees: full cyan.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, wheel.getHeight() / 2f, 0));
        EditText hex = find(picker.getWindow().getDecorView(), EditText.class);
        // Touching the wheel updates the hex field to the colour under the touch.
        assertEquals("#FF00FFFF", hex.getText().toString());
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.CYAN, input.getCurrentTextColor());

        picker = picker();
        hex = find(picker.getWindow().getDecorView(), EditText.class);
        hex.setText("#FF123456");
        // The incomplete "#12" typed after a full value does not replace it, so OK applies
        // 0xFF123456.
        hex.setText("#12");
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0xFF123456, input.getCurrentTextColor());

        picker = picker();
        find(picker.getWindow().getDecorView(), EditText.class).setText("#FF00FF00");
        // Cancel leaves the earlier colour in place even though a new value was typed.
        press(picker, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0xFF123456, input.getCurrentTextColor());

        dialog.findViewById(R.id.tv_action_done).performClick();
        // Done reports the colour the input carries, which is the last one applied with OK.
        assertEquals(0xFF123456, completed[2]);
    }
}
