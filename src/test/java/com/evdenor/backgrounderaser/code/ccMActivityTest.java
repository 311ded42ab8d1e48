/*
 * Drives the start screen ccMActivity under Robolectric. It taps holders to get the pick or
 * capture request, answers the request with generated JPEGs, and checks which screen starts next
 * and the size of ccCommanUtil.img_cut. It also checks the back-key rating dialog and the
 * first-run preference. setUp makes external storage look mounted and records the missing folders
 * on the camera file's path, so tearDown removes only folders the test created.
 */
package com.evdenor.backgrounderaser.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.evdenor.backgrounderaser.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ccMActivityTest {
    /**
     * The capture request's EXTRA_OUTPUT is expected to point at this file.
     */
    private static final File CAMERA_FILE = new File("/sdcard/Android/data/temp.jpg");
    /**
     * The gallery answer carries this Uri, and deliverPick serves the test's bytes under it.
     */
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

    private ccMActivity activity;
    private List<File> made;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This is recorded before anything else runs, so folders that already existed are never
        // removed.
        made = missingDirs(CAMERA_FILE.getParentFile());
        activity = Robolectric.buildActivity(ccMActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        CAMERA_FILE.delete();
        removeEmpty(made);
    }

    /** The folder and those of its parents that don't exist yet, deepest first. */
    public static List<File> missingDirs(File dir) {
        List<File> missing = new ArrayList<File>();
        // The walk goes up until it reaches a folder that exists. For example, if only /sdcard
        // exists, the list is /sdcard/Android/data and then /sdcard/Android.
        for (File d = dir; d != null && !d.exists(); d = d.getParentFile()) {
            missing.add(d);
        }
        return missing;
    }

    /** Removes the folders a test made under /sdcard, once they are empty again. */
    public static void removeEmpty(List<File> made) {
        for (File dir : made) {
            // delete does nothing on a folder that is not empty. The deepest-first order lets each
            // parent be empty by the time it is reached.
            dir.delete();
        }
    }

    /** Taps a holder, lets the fly-out animation run to its end and returns what it started. */
    private IntentForResult tap(int holderId) {
        activity.findViewById(holderId).performClick();
        // One second of looper time is allowed for the animation to finish and start its intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // This drops the plain started-activity entry, so later getNextStartedActivity calls
        // return what the result handler starts.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    static File writeJpeg(File file, int width, int height, String orientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour is enough, since the tests check only the decoded size.
        bitmap.eraseColor(Color.GREEN);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        if (orientation != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            // EXIF orientation 6 means a 90° rotation, so a 40x20 picture should come out 20 wide
            // and 40 tall.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
        }
        return file;
    }

    /** Answers the gallery pick with a content Uri whose stream holds these bytes. */
    static void deliverPick(ccMActivity activity, Intent pick, byte[] image) {
        shadowOf(activity.getContentResolver()).registerInputStream(PICKED, new ByteArrayInputStream(image));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));
    }

    @Test
    public void galleryPickOpensTheCutScreenWithTheRotatedPhoto() throws IOException {
        // The bottom holder starts the gallery pick with request code 2.
        IntentForResult pick = tap(R.id.bottom_holder);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(2, pick.requestCode);

        File jpeg = writeJpeg(File.createTempFile("pick", ".jpg"), 40, 20, "6");
        deliverPick(activity, pick.intent, Files.readAllBytes(jpeg.toPath()));

        assertEquals(ccimgCutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The swapped size shows that the EXIF rotation was applied to the picked photo.
        assertEquals(20, ccCommanUtil.img_cut.getWidth());
        assertEquals(40, ccCommanUtil.img_cut.getHeight());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPickThatIsNotAnImageRestartsTheStartScreen() {
        IntentForResult pick = tap(R.id.gallery_icon);
        // These bytes do not decode as an image, so the failure path runs.
        deliverPick(activity, pick.intent, "not an image".getBytes());

        assertEquals("Image not in proper format.", ShadowToast.getTextOfLatestToast());
        assertEquals(ccMActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(ccCommanUtil.img_cut);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraCaptureOpensTheCutScreen() throws IOException {
        IntentForResult capture = tap(R.id.camera_icon);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(1, capture.requestCode);
        // The camera is asked to write its full picture to this file.
        assertEquals(Uri.fromFile(CAMERA_FILE), capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // The folders may be missing. The ones created here were recorded in made, so tearDown
        // removes them.
        CAMERA_FILE.getParentFile().mkdirs();
        writeJpeg(CAMERA_FILE, 30, 10, null);
        // The result carries no data, so the picture has to be read from CAMERA_FILE.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertEquals(ccimgCutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With no orientation tag, the size stays as written.
        assertEquals(30, ccCommanUtil.img_cut.getWidth());
        assertEquals(10, ccCommanUtil.img_cut.getHeight());
    }

    @Test
    public void aSecondTapWaitsForTheCancelledPickToComeBack() {
        // The top holder's capture request is still pending, so the tap on the bottom holder
        // starts nothing new, and tap returns that capture request instead.
        activity.findViewById(R.id.top_holder).performClick();
        IntentForResult pick = tap(R.id.bottom_holder);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Only after the cancelled result comes back does the bottom holder start its pick.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Intent.ACTION_PICK, tap(R.id.bottom_holder).intent.getAction());
    }

    private AlertDialog pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This returns null when no dialog is showing, which lets the last case assert that back
        // closes the screen without asking.
        return dialog == null || !dialog.isShowing() ? null : (AlertDialog) dialog;
    }

    @Test
    public void backAsksForARatingUntilOkIsPressed() {
        AlertDialog later = pressBack();
        assertNotNull(later);
        // The negative button closes the screen without setting the preference, so the next
        // instance asks again.
        later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(ccMActivity.class).setup().get();
        // A fresh activity is needed because the previous one is finishing. Here the positive
        // button opens the store page.
        pressBack().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.evdenor.backgrounderaser", market.getDataString());
        assertTrue(activity.isFinishing());

        // The reset keeps the earlier dialog from being reported as the latest one.
        ShadowDialog.reset();
        activity = Robolectric.buildActivity(ccMActivity.class).setup().get();
        assertNull(pressBack());
        assertTrue(activity.isFinishing());
        // The preference outlives each activity instance. Once OK has been pressed it reads false,
        // and back then finishes at once.
        assertFalse(activity.getSharedPreferences("PREFERENCE", 0).getBoolean("ccisFirstRun", true));
    }
}
