/*
 * Robolectric tests of the cutting screen, which gets its photo from the static
 * ccCommanUtil.img_cut or a pick on ccMActivity and shows it as the editable
 * ccCommanUtil.bitErase. Touches erase spots of it, a background chosen in ccbackground is read
 * from ccCommanUtil.background when the screen comes back, and text bubbles take typed text.
 * Saving writes a PNG into the gallery folder and opens ccfoldActivity. Because the activity works
 * through static fields, setUp clears the background, and tests set img_cut before building the
 * activity. tearDown deletes only the files a test added to the folder.
 */
package com.evdenor.backgrounderaser.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdenor.backgrounderaser.R;
import com.evdenor.backgrounderaser.code.ccbackground.ccbackground;
import com.evdenor.backgrounderaser.code.ccfolder.ccfoldActivity;
import com.evdenor.backgrounderaser.code.ccview.ccBubbleInputDialog;
import com.evdenor.backgrounderaser.code.ccview.ccBubbleTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ccimgCutActivityTest {
    private static final File SAVED = new File("/sdcard/Backgound Eraser/");

    /**
     * Kept so that tests can drive the activity through pause, stop and resume after it is built.
     */
    private ActivityController<ccimgCutActivity> controller;
    private ccimgCutActivity activity;
    /**
     * Names already in the folder before the test; tearDown deletes anything else, so files that
     * were already there survive.
     */
    private Set<String> before;
    private List<File> made;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ccCommanUtil.background = null;
        made = ccMActivityTest.missingDirs(SAVED);
        String[] names = SAVED.list();
        // File.list returns null when the folder does not exist, and that is treated as an empty
        // folder.
        before = new HashSet<String>(names == null ? Arrays.<String>asList() : Arrays.asList(names));
    }

    @After
    public void tearDown() {
        String[] names = SAVED.list();
        // The same null guard as in setUp, for a folder that was never created.
        for (String name : names == null ? new String[0] : names) {
            if (!before.contains(name)) {
                new File(SAVED, name).delete();
            }
        }
        ccMActivityTest.removeEmpty(made);
    }

    private static Bitmap square(int color) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * A null intent is used by the tests that hand the photo over through img_cut instead of a
     * pick.
     */
    private void start(Intent intent) {
        controller = Robolectric.buildActivity(ccimgCutActivity.class, intent).setup();
        activity = controller.get();
    }

    private void startWithRedPhoto() {
        // Set before the activity is built so the photo is in place when the activity starts.
        ccCommanUtil.img_cut = square(Color.RED);
        start(null);
    }

    private ImageView photo() {
        return (ImageView) activity.findViewById(R.id.img_erase);
    }

    /**
     * Down time and event time are the same moment, with no meta keys pressed.
     */
    private static void touch(View view, int action, float x, float y, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    /**
     * Down and up at the centre with no move in between, so only the spot under the touch is
     * erased.
     */
    private void eraseTheMiddle() {
        long now = SystemClock.uptimeMillis();
        touch(photo(), MotionEvent.ACTION_DOWN, photo().getWidth() / 2f, photo().getHeight() / 2f, now);
        touch(photo(), MotionEvent.ACTION_UP, photo().getWidth() / 2f, photo().getHeight() / 2f, now);
    }

    @Test
    public void aPhotoPickedOnTheStartScreenIsShownHere() throws Exception {
        ccMActivity start = Robolectric.buildActivity(ccMActivity.class).setup().get();
        start.findViewById(R.id.bottom_holder).performClick();
        // Lets any delayed step after the click run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent pick = shadowOf(start).getNextStartedActivity();
        // A 24x16 JPEG whose bytes are delivered as the picked photo.
        File jpeg = ccMActivityTest.writeJpeg(File.createTempFile("photo", ".jpg"), 24, 16, null);
        ccMActivityTest.deliverPick(start, pick, Files.readAllBytes(jpeg.toPath()));

        // The intent that ccMActivity starts after the pick is what brings up this screen.
        start(shadowOf(start).getNextStartedActivity());
        Bitmap shown = ((BitmapDrawable) photo().getDrawable()).getBitmap();
        // The shown bitmap must be bitErase itself, mutable and ARGB_8888, because erasing writes
        // transparent pixels straight into it.
        assertSame(ccCommanUtil.bitErase, shown);
        assertEquals(24, shown.getWidth());
        assertEquals(16, shown.getHeight());
        assertTrue(shown.isMutable());
        assertEquals(Bitmap.Config.ARGB_8888, shown.getConfig());
    }

    @Test
    public void aTouchErasesTheSpotUnderIt() {
        startWithRedPhoto();
        eraseTheMiddle();
        // The centre pixel has alpha 0 while the corner at (2, 2) stays red, so the erase reaches
        // only near the touch.
        assertEquals(0, Color.alpha(ccCommanUtil.bitErase.getPixel(50, 50)));
        assertEquals(Color.RED, ccCommanUtil.bitErase.getPixel(2, 2));
    }

    @Test
    public void theChosenBackgroundIsShownBehindThePhoto() {
        startWithRedPhoto();
        activity.findViewById(R.id.btn_background).performClick();
        assertEquals(ccbackground.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Stands in for a return from the chooser: the static is set, then the lifecycle runs back
        // to resumed, which is when the screen reads it.
        ccCommanUtil.background = square(Color.BLUE);
        controller.pause().stop().restart().start().resume();
        ImageView background = (ImageView) activity.findViewById(R.id.img_background);
        assertSame(ccCommanUtil.background, ((BitmapDrawable) background.getDrawable()).getBitmap());
    }

    @Test
    public void aDoubleTappedBubbleTakesTheTextTyped() {
        startWithRedPhoto();
        activity.findViewById(R.id.btn_text).performClick();
        ViewGroup holder = (ViewGroup) activity.findViewById(R.id.cut_holder);
        // The newly added bubble is the last child of the holder.
        ccBubbleTextView bubble = (ccBubbleTextView) holder.getChildAt(holder.getChildCount() - 1);
        assertEquals(activity.getString(R.string.double_click_input_text), bubble.getmStr());
        // Runs posted work so the bubble is ready before it receives touches.
        shadowOf(Looper.getMainLooper()).idle();

        long now = SystemClock.uptimeMillis();
        // Two taps 100 ms apart form a double tap, which opens the text dialog for this bubble.
        touch(bubble, MotionEvent.ACTION_DOWN, 5, 5, now);
        touch(bubble, MotionEvent.ACTION_UP, 5, 5, now + 10);
        touch(bubble, MotionEvent.ACTION_DOWN, 5, 5, now + 100);
        touch(bubble, MotionEvent.ACTION_UP, 5, 5, now + 110);
        ccBubbleInputDialog dialog = (ccBubbleInputDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.et_bubble_input)).setText("Hi");
        dialog.findViewById(R.id.tv_action_done).performClick();
        assertEquals("Hi", bubble.getmStr());
    }

    @Test
    public void saveWritesWhatIsShownAndOpensTheFolder() {
        // A camera or gallery photo, decoded from a JPEG, has no alpha channel.
        ccCommanUtil.img_cut = square(Color.RED);
        // The photo has no alpha, yet the saved image must still show the background through the
        // erased spot.
        ccCommanUtil.img_cut.setHasAlpha(false);
        start(null);
        ccCommanUtil.background = square(Color.BLUE);
        // Pause and resume make the screen pick up the background; idling then runs what that
        // posted.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        eraseTheMiddle();
        activity.findViewById(R.id.btn_save).performClick();

        // The added names are the listing minus the names present before; exactly one PNG must
        // have appeared.
        Set<String> added = new HashSet<String>(Arrays.asList(SAVED.list()));
        added.removeAll(before);
        assertEquals(1, added.size());
        String name = added.iterator().next();
        assertTrue(name.endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(new File(SAVED, name).getPath());
        View holder = activity.findViewById(R.id.cut_holder);
        // The saved width matching the holder's width shows that the holder is captured as
        // displayed.
        assertEquals(holder.getWidth(), saved.getWidth());
        // The erased centre shows the blue background, while a point 60 px to the right lies
        // outside the spot and keeps the photo's red.
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2 + 60, saved.getHeight() / 2));
        assertEquals(ccfoldActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
