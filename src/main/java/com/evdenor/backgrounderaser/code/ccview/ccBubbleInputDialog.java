/*
 * Edits the text of a speech bubble in a full-screen dialog. The user types into the input, can
 * choose a text color from a flower-wheel color picker, and can choose a bubble background from a
 * strip of twenty thumbnails. The chosen color and drawables are kept in fields and only previewed
 * on the input. A Done tap or the keyboard's done action dismisses the dialog and passes the text,
 * color, both drawable ids, the caller's id and the edited view to the CompleteCallBack. Callers
 * should call setBubbleTextView before show() so the input is prefilled, and setCompleteCallBack
 * before Done, or the result is dropped.
 */
package com.evdenor.backgrounderaser.code.ccview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdenor.backgrounderaser.R;
import com.evdenor.colorpicker.ccColorPickerView;
import com.evdenor.colorpicker.ccbuilder.ccColorPickerClickListener;
import com.evdenor.colorpicker.ccbuilder.ccColorPickerDialogBuilder;

import java.util.ArrayList;

/**
 * Text input dialog
 */
public class ccBubbleInputDialog extends Dialog {
    /**
     * ccbtnimage reveals the thumbnail strip and ccbtncolor opens the color picker; both are wired
     * in initView.
     */
    ImageView ccbtnimage;
    ImageView ccbtncolor;
    /**
     * Starts as red in initView, is replaced by the picker's OK handler, and is sent to the
     * callback as the text color.
     */
    int ccfontcolor;

    private Context mContext;

    private ImageView cctv_action_done;
    private EditText ccet_bubble_input;
    ArrayList<String> ccfontsize1;
    /**
     * Bubble text view being edited
     */
    private ccBubbleTextView ccbubbleTextView;

    /**
     * When null, done() still dismisses the dialog but reports nothing.
     */
    private CompleteCallBack ccmCompleteCallBack;
    /**
     * Initial color of the color picker
     */
    private int cccurrentBackgroundColor = Color.WHITE;

    private static final int MAX_COUNT = 33;
    Typeface tf;
    /**
     * Hidden in initView and shown only when ccbtnimage is tapped.
     */
    HorizontalScrollView cchvtext;
    /**
     * ccimgid is the bubble drawable drawn behind the input, and ccimgid1 is its paired alternate;
     * both start as ccbubble1 and are sent to the callback together.
     */
    int ccimgid,ccimgid1;

    /**
     * Default text
     */
    private final String ccdefaultStr;
    /**
     * Opaque value from the caller of setBubbleTextView, returned unchanged through onComplete.
     */
    int id;
    /**
     * Slots 1 to 20 hold the thumbnail views, so indexes match the ccv1 to ccv20 layout ids.
     */
    ImageView[] ccv;

    /**
     * Leaves ccbubbleTextView null until setBubbleTextView is called; until then the callback
     * would receive a null view.
     */
    public ccBubbleInputDialog(Context context) {
        super(context, R.style.AppTheme);
        mContext = context;
        ccdefaultStr = context.getString(R.string.double_click_input_text);
        initView();
    }

    public ccBubbleInputDialog(Context context, ccBubbleTextView ccbubbleTextView) {
        super(context, R.style.AppTheme);
        mContext = context;
        ccdefaultStr = context.getString(R.string.double_click_input_text);
        this.ccbubbleTextView = ccbubbleTextView;
        initView();
    }

    /**
     * Sets the bubble text view to edit and fills the input with its text
     *
     * @param ccbubbleTextView
     */
    public void setBubbleTextView(ccBubbleTextView ccbubbleTextView,int tid) {
        // A bubble still showing the placeholder opens with an empty input so the user doesn't
        // have to delete it. Other text is copied in, and the cursor is put at its end; for
        // example "Hi" puts the selection at 2.
        this.id=tid;
        this.ccbubbleTextView = ccbubbleTextView;
        if (ccdefaultStr.equals(ccbubbleTextView.getmStr())) {
            ccet_bubble_input.setText("");
        } else {
            ccet_bubble_input.setText(ccbubbleTextView.getmStr());
            ccet_bubble_input.setSelection(ccbubbleTextView.getmStr().length());
        }
    }

    private void initView() {
        ccimgid1=R.drawable.ccbubble1;
        ccimgid=R.drawable.ccbubble1;
        // The layout must be set before any findViewById below, or each lookup returns null.
        setContentView(R.layout.ccview_input_dialog);
        // The asset font is applied to both the title text and the input.
        tf = Typeface.createFromAsset(mContext.getAssets(),"font.ttf");
        ccfontcolor=Color.RED;

        ccfontsize1=new ArrayList<String>();
        ccfontsize1.add("15");
        ccfontsize1.add("16");
        ccfontsize1.add("17");
        ccfontsize1.add("18");
        ccfontsize1.add("19");
        ccfontsize1.add("20");
        ccfontsize1.add("21");
        ccfontsize1.add("22");
        ccfontsize1.add("23");
        ccfontsize1.add("24");
        ccfontsize1.add("25");

        ccbtnimage = (ImageView)findViewById(R.id.btnimage);
        ccbtncolor = (ImageView)findViewById(R.id.btncolor);
        cctv_action_done = (ImageView) findViewById(R.id.tv_action_done);
        TextView textView=(TextView) findViewById(R.id.textView);
        textView.setTypeface(tf);
        ccet_bubble_input = (EditText) findViewById(R.id.et_bubble_input);
        ccet_bubble_input.setTypeface(tf);
        cchvtext=(HorizontalScrollView)findViewById(R.id.hvtext);
        cchvtext.setVisibility(View.GONE);

        ccbtncolor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh picker on each tap, starting at cccurrentBackgroundColor. It has
                // an editable hex field and OK/cancel buttons, and cancel changes nothing.
                final ccColorPickerDialogBuilder builder = ccColorPickerDialogBuilder
                        .with(mContext)
                        .setTitle("Choose color")
                        .initialColor(cccurrentBackgroundColor)
                        .wheelType(ccColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12)
                        .setPositiveButton("ok", new ccColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors) {
                                // Takes the last non-null entry of allColors. If every entry is
                                // null, the string stays "red", which Color.parseColor accepts as
                                // a named color. For example 0xFF00FF00 becomes "#FF00FF00" and
                                // parses back to the same int.
                                String strHex="red";
                                for (Integer color : allColors) {
                                    if(color != null){
                                        strHex = "#" + Integer.toHexString(color).toUpperCase();
                                    }
                                }
                                ccfontcolor=Color.parseColor(strHex);
                                // Colors the input as a live preview; the same value is returned
                                // on Done.
                                ccet_bubble_input.setTextColor(ccfontcolor);
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .showColorEdit(true)
                        .setColorEditTextColor(mContext.getResources().getColor(android.R.color.holo_blue_bright));
                builder.build().show();

            }
        });
        ccbtnimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first so the thumbnail strip is not covered by it.
                final InputMethodManager m = (InputMethodManager) ccet_bubble_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                m.hideSoftInputFromWindow(ccet_bubble_input.getWindowToken(), 0);
                cchvtext.setVisibility(View.VISIBLE);
            }
        });
        ccet_bubble_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Returning true for IME_ACTION_DONE consumes the action after done(); other actions
        // return false so the editor handles them by default.
        ccet_bubble_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    done();
                    return true;
                }
                return false;
            }
        });
        cctv_action_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });

        // Every lookup below expects the matching ccv id in ccview_input_dialog; a missing id
        // gives null and the setOnClickListener call would throw.
        ccv=new ImageView[31];
        ccv[1] = (ImageView)findViewById(R.id.ccv1);
        ccv[2] = (ImageView)findViewById(R.id.ccv2);
        ccv[3] = (ImageView)findViewById(R.id.ccv3);
        ccv[4] = (ImageView)findViewById(R.id.ccv4);
        ccv[5] = (ImageView)findViewById(R.id.ccv5);
        ccv[6] = (ImageView)findViewById(R.id.ccv6);
        ccv[7] = (ImageView)findViewById(R.id.ccv7);
        ccv[8] = (ImageView)findViewById(R.id.ccv8);
        ccv[9] = (ImageView)findViewById(R.id.ccv9);
        ccv[10] = (ImageView)findViewById(R.id.ccv10);
        ccv[11] = (ImageView)findViewById(R.id.ccv11);
        ccv[12] = (ImageView)findViewById(R.id.ccv12);
        ccv[13] = (ImageView)findViewById(R.id.ccv13);
        ccv[14] = (ImageView)findViewById(R.id.ccv14);
        ccv[15] = (ImageView)findViewById(R.id.ccv15);
        ccv[16] = (ImageView)findViewById(R.id.ccv16);
        ccv[17] = (ImageView)findViewById(R.id.ccv17);
        ccv[18] = (ImageView)findViewById(R.id.ccv18);
        ccv[19] = (ImageView)findViewById(R.id.ccv19);
        ccv[20] = (ImageView)findViewById(R.id.ccv20);

        // Each thumbnail passes its main drawable and its "a" alternate to done1; this first one
        // passes ccbubble1 for both.
        ccv[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done1(R.drawable.ccbubble1,R.drawable.ccbubble1);
            }
        });
        ccv[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done1(R.drawable.ccbubble2,R.drawable.ccbubble2a);
            }
        });
        ccv[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done1(R.drawable.ccbubble3,R.drawable.ccbubble3a);
            }
        });
        ccv[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done1(R.drawable.ccbubble4,R.drawable.ccbubble4a);
            }
        });
        ccv[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done1(R.drawable.ccbubble5,R.drawable.ccbubble5a);
            }
        });
        ccv[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done1(R.drawable.ccbubble6,R.drawable.ccbubble6a);
            }
        });
        ccv[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done1(R.drawable.ccbubble7,R.drawable.ccbubble7a);
            }
        });
        ccv[8].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done1(R.drawable.ccbubble8,R.drawable.ccbubble8a);
            }
        });
        ccv[9].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done1(R.drawable.ccbubble9,R.drawable.ccbubble9a);
            }
        });
        ccv[10].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done1(R.drawable.ccbubble10,R.drawable.ccbubble10a);
            }
        });
        ccv[11].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done1(R.drawable.ccbubble11,R.drawable.ccbubble11a);
            }
        });
        ccv[12].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done1(R.drawable.ccbubble12,R.drawable.ccbubble12a);
            }
        });
        ccv[13].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done1(R.drawable.ccbubble13,R.drawable.ccbubble13a);
            }
        });
        ccv[14].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done1(R.drawable.ccbubble14,R.drawable.ccbubble14a);
            }
        });
        ccv[15].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done1(R.drawable.ccbubble15,R.drawable.ccbubble15a);
            }
        });
        ccv[16].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done1(R.drawable.ccbubble16,R.drawable.ccbubble16a);
            }
        });
        ccv[17].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done1(R.drawable.ccbubble17,R.drawable.ccbubble17a);
            }
        });
        ccv[18].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done1(R.drawable.ccbubble18,R.drawable.ccbubble18a);
            }
        });
        ccv[19].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done1(R.drawable.ccbubble19,R.drawable.ccbubble19a);
            }
        });
        ccv[20].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done1(R.drawable.ccbubble20,R.drawable.ccbubble20a);
            }
        });
    }


    /**
     * Unlike done(), this keeps the dialog open. It only records the pair and shows the main
     * drawable behind the input, and the last pair chosen is the one reported on Done.
     */
    private void done1(int imgId,int imgId1){

        ccimgid=imgId;
        ccimgid1=imgId1;
        ccet_bubble_input.setBackgroundResource(ccimgid);

    }

    /**
     * Shows the dialog and brings up the soft keyboard after a short delay
     */
    @Override
    public void show() {
        // super.show() runs first so the window exists before the delayed keyboard call uses it.
        super.show();
        final Handler handler = new Handler();
        // The 500 ms delay gives the dialog time to take focus before the keyboard is toggled with
        // the HIDE_NOT_ALWAYS flag.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) ccet_bubble_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }

    /**
     * Hide the soft keyboard after dismissal
     */
    @Override
    public void dismiss() {
        // Uses the input's window token to close the keyboard that belongs to this dialog, while
        // the window is still attached and the token is not null yet.
        final InputMethodManager m = (InputMethodManager) ccet_bubble_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(ccet_bubble_input.getWindowToken(), 0);
        // The keyboard is hidden before the window goes away, which is why this call follows
        // hideSoftInputFromWindow.
        super.dismiss();
    }

    /**
     * Replaces any earlier callback; passing null turns reporting off.
     */
    public void setCompleteCallBack(CompleteCallBack completeCallBack) {
        this.ccmCompleteCallBack = completeCallBack;
    }

    private void done() {
        // Dismisses first, so the keyboard is closed before the callback runs. Empty input is
        // reported as "" rather than read from the Editable.
        dismiss();
        if (ccmCompleteCallBack != null) {
            String s= TextUtils.isEmpty(ccet_bubble_input.getText())?"":ccet_bubble_input.getText().toString();
            ccmCompleteCallBack.onComplete(ccbubbleTextView, s, ccfontcolor,ccimgid,ccimgid1,id);
        }
    }
    /**
     * onComplete receives the edited view, the final text, the text color, the main and alternate
     * bubble drawable ids, and the id given to setBubbleTextView.
     */
    public interface CompleteCallBack {
        void onComplete(View view, String mStr, int ccfontcolor,int bubbleResId,int bubbleAltResId,int id);
    }
}
