package com.evdenor.backgrounderaser.code.ccview;

import android.content.Context;
import android.widget.TextView;

import com.evdenor.backgrounderaser.R;

/**
 * A text bubble on the cut screen; a new one shows the placeholder that asks for a double tap.
 */
public class ccBubbleTextView extends TextView {

    public ccBubbleTextView(Context context) {
        super(context);
        // The placeholder gives a new, empty bubble something to double tap.
        setText(R.string.double_click_input_text);
    }

    /**
     * The text as shown, which is the placeholder until something else is entered.
     */
    public String getmStr() {
        return getText().toString();
    }
}
