/*
 * Puts a mutable ARGB copy of the start screen's photo in a FrameLayout over a background image.
 * Touches punch transparent holes into the copy, and the button handlers add text bubbles, open
 * the background chooser or save. The chooser's pick is read back in onResume through
 * ccCommanUtil.background. save renders the whole holder into ccCommanUtil.bitmap, writes it as a
 * PNG and then opens ccfoldActivity. onCreate needs ccCommanUtil.img_cut to be set before this
 * screen starts.
 */
package com.evdenor.backgrounderaser.code;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.evdenor.backgrounderaser.R;
import com.evdenor.backgrounderaser.code.ccbackground.ccbackground;
import com.evdenor.backgrounderaser.code.ccfolder.ccfoldActivity;
import com.evdenor.backgrounderaser.code.ccview.ccBubbleInputDialog;
import com.evdenor.backgrounderaser.code.ccview.ccBubbleTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The cut screen: the photo from ccCommanUtil.img_cut is erased by touch, shown over a chosen
 * background, given text bubbles and saved into the folder that ccfoldActivity lists.
 */
public class ccimgCutActivity extends Activity {

    /**
     * save creates this folder with mkdirs when it is missing.
     */
    private static final String SAVE_FOLDER = "/sdcard/Backgound Eraser/";
    // Radius of the erased spot, in screen pixels.
    private static final float ERASE_RADIUS = 20f;

    private FrameLayout cccut_holder;
    private ImageView ccimg_background, ccimg_erase;
    /**
     * onCreate gives this paint CLEAR mode, so each circle it draws sets pixels to fully
     * transparent instead of painting them. Anti-aliasing softens the edge of each spot.
     */
    private final Paint cceraser = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccimgcut);

        cccut_holder = (FrameLayout) findViewById(R.id.cut_holder);
        ccimg_background = (ImageView) findViewById(R.id.img_background);
        ccimg_erase = (ImageView) findViewById(R.id.img_erase);

        // The copy has to be mutable because a Canvas can draw only on a mutable bitmap. ARGB_8888
        // gives it the alpha channel that holds the holes. img_cut itself is never drawn on, so
        // erasing leaves the picked photo unchanged.
        ccCommanUtil.bitErase = ccCommanUtil.img_cut.copy(Bitmap.Config.ARGB_8888, true);
        // This marks the copy as carrying alpha, so the cleared pixels show through when it is
        // drawn.
        ccCommanUtil.bitErase.setHasAlpha(true);
        ccimg_erase.setImageBitmap(ccCommanUtil.bitErase);
        cceraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        ccimg_erase.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every event of a gesture, including down, move and up, erases at its own
                // position, so a drag leaves a trail of spots. Returning true keeps the rest of
                // the gesture coming to this listener.
                erase(event.getX(), event.getY());
                return true;
            }
        });

        findViewById(R.id.btn_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ccimgCutActivity.this, ccbackground.class));
            }
        });
        findViewById(R.id.btn_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addBubble();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background chooser hands its pick back here when it closes.
        if (ccCommanUtil.background != null) {
            // When nothing has been picked, the image already shown is left as it is.
            ccimg_background.setImageBitmap(ccCommanUtil.background);
        }
    }

    // Maps the touch from the view to the bitmap through the inverse of the image matrix, and
    // clears a round spot there.
    private void erase(float ccx, float ccy) {
        Matrix ccinverse = new Matrix();
        // The image matrix maps bitmap pixels to the view's content area, so its inverse maps a
        // touch back to bitmap pixels. For example, with a scale of 2 and no offset, a touch at
        // (100, 60) becomes (50, 30) in the bitmap, and the 20-pixel radius becomes 10 bitmap
        // pixels.
        ccimg_erase.getImageMatrix().invert(ccinverse);
        // The padding is taken off first because the image matrix starts at the content area, not
        // at the view's edge.
        float[] ccpoint = {ccx - ccimg_erase.getPaddingLeft(), ccy - ccimg_erase.getPaddingTop()};
        ccinverse.mapPoints(ccpoint);
        new Canvas(ccCommanUtil.bitErase).drawCircle(ccpoint[0], ccpoint[1], ccinverse.mapRadius(ERASE_RADIUS), cceraser);
        // The bitmap was changed in place, and the view redraws only when it is invalidated.
        ccimg_erase.invalidate();
    }

    private void addBubble() {
        final ccBubbleTextView ccbubble = new ccBubbleTextView(this);
        // onDown has to return true, or GestureDetector drops the gesture and never sees the
        // second tap of a double tap.
        final GestureDetector ccdetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                editBubble(ccbubble);
                return true;
            }
        });
        ccbubble.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The bubble takes only the touches the detector consumes. A double tap opens the
                // editor for this bubble.
                return ccdetector.onTouchEvent(event);
            }
        });
        // Each bubble is added as the last child, centred, so new bubbles draw on top of earlier
        // ones and start at the same spot.
        cccut_holder.addView(ccbubble, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private void editBubble(ccBubbleTextView ccbubble) {
        ccBubbleInputDialog ccdialog = new ccBubbleInputDialog(this);
        // The dialog is given the bubble together with its index among the holder's children.
        ccdialog.setBubbleTextView(ccbubble, cccut_holder.indexOfChild(ccbubble));
        ccdialog.setCompleteCallBack(new ccBubbleInputDialog.CompleteCallBack() {
            @Override
            public void onComplete(View view, String mStr, int ccfontcolor, int bubbleResId, int bubbleAltResId, int id) {
                ccBubbleTextView ccedited = (ccBubbleTextView) view;
                // An emptied bubble shows the placeholder again, so it can still be found and tapped.
                ccedited.setText(TextUtils.isEmpty(mStr) ? getString(R.string.double_click_input_text) : mStr);
                ccedited.setTextColor(ccfontcolor);
                ccedited.setBackgroundResource(bubbleResId);
            }
        });
        ccdialog.show();
    }

    // Draws what is shown (background, erased photo, bubbles), writes it as a new PNG into the
    // save folder and opens that folder.
    private void save() {
        // The bitmap is sized to the holder as laid out, so the saved picture has the on-screen
        // pixel size, not the photo's size.
        ccCommanUtil.bitmap = Bitmap.createBitmap(cccut_holder.getWidth(), cccut_holder.getHeight(), Bitmap.Config.ARGB_8888);
        // The holder draws its children in their order, so where the background sits below the
        // photo it shows through the erased holes, and bubbles land on top.
        cccut_holder.draw(new Canvas(ccCommanUtil.bitmap));
        File ccfolder = new File(SAVE_FOLDER);
        // The result of mkdirs is not checked. If the folder cannot be made, FileOutputStream
        // throws an IOException, which the catch below handles.
        ccfolder.mkdirs();
        // The millisecond timestamp gives each save its own file name.
        File ccfile = new File(ccfolder, "img_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream ccout = new FileOutputStream(ccfile);
            // PNG is lossless and keeps transparency, and PNG compression does not use the quality
            // value.
            ccCommanUtil.bitmap.compress(Bitmap.CompressFormat.PNG, 100, ccout);
            ccout.close();
        } catch (IOException e) {
            // On failure the screen stays open and the folder screen is not started, although
            // ccCommanUtil.bitmap already holds the rendered picture.
            Toast.makeText(this, "Image not saved.", Toast.LENGTH_SHORT).show();
            return;
        }
        // This is reached only after the file has been written and closed.
        startActivity(new Intent(this, ccfoldActivity.class));
    }
}
