/*
 * Robolectric tests of the gallery activity for images saved under one fixed folder. It shows them
 * in a grid, or an empty-state view when there are none. Tapping an image opens a zoom dialog
 * offering share, more-apps and delete. Each test writes two PNGs straight into the folder and
 * builds a new activity, since the list is read when the activity is created; tearDown removes
 * those files and hands the folder list from missingDirs to removeEmpty.
 */
package com.evdenor.backgrounderaser.code.ccfolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.evdenor.backgrounderaser.R;
import com.evdenor.backgrounderaser.code.ccMActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ccfoldActivityTest {
    /**
     * The folder the activity lists, written as it stands; the tests put their files into it
     * directly.
     */
    private static final File FOLDER = new File("/sdcard/Backgound Eraser/");

    /**
     * Deleted in tearDown even when a test fails partway; they stay null if start() was never
     * reached.
     */
    private File first, second;
    private List<File> made;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        made = ccMActivityTest.missingDirs(FOLDER);
    }

    @After
    public void tearDown() {
        for (File file : new File[]{first, second}) {
            if (file != null) {
                file.delete();
            }
        }
        ccMActivityTest.removeEmpty(made);
    }

    /**
     * Writes a solid blue PNG that is width by 10 pixels; the widths used, 20 and 30, tell the two
     * files apart once they are shown.
     */
    private File save(String name, int width) throws IOException {
        FOLDER.mkdirs();
        File file = new File(FOLDER, name);
        Bitmap bitmap = Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private ccfoldActivity start() throws IOException {
        first = save("test_first.png", 20);
        second = save("test_second.png", 30);
        return Robolectric.buildActivity(ccfoldActivity.class).setup().get();
    }

    private Dialog open(ccfoldActivity activity, File file) {
        // Takes the file's index in FOLDER.list() as its grid position, which holds only while the
        // grid lists names in that same order.
        int position = Arrays.asList(FOLDER.list()).indexOf(file.getName());
        ((GridView) activity.findViewById(R.id.img_gridview)).performItemClick(null, position, position);
        // The dialog the tap opens is the latest one shown.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theGridListsTheSavedImagesOrSaysThereAreNone() throws IOException {
        ccfoldActivity activity = start();
        // Expects the folder to hold only the two test files, so the grid count is exactly 2 and
        // the empty-state view is hidden.
        assertEquals(2, ((GridView) activity.findViewById(R.id.img_gridview)).getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_nofav).getVisibility());

        first.delete();
        second.delete();
        // A new activity is needed because the first one read the list when it was created.
        activity = Robolectric.buildActivity(ccfoldActivity.class).setup().get();
        assertEquals(0, ((GridView) activity.findViewById(R.id.img_gridview)).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_nofav).getVisibility());
    }

    @Test
    public void aTappedImageOpensToShareOrSeeMoreApps() throws IOException {
        ccfoldActivity activity = start();
        Dialog zoom = open(activity, second);
        ImageView image = (ImageView) zoom.findViewById(R.id.imageView1);
        // A width of 30 shows that the zoom dialog holds second, not first, whose width is 20.
        assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        zoom.findViewById(R.id.img_share).performClick();
        // Share wraps an ACTION_SEND in a chooser intent, and the inner intent must carry the
        // image as a stream.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        zoom.findViewById(R.id.img_moreapps).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(activity.getString(R.string.moreapp), more.getDataString());
    }

    @Test
    public void deleteRemovesTheFileOnlyAfterOk() throws IOException {
        ccfoldActivity activity = start();
        Dialog zoom = open(activity, first);
        zoom.findViewById(R.id.img_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(zoom.isShowing());
        assertTrue(first.exists());

        // Opened again because the cancel closed the first zoom dialog.
        zoom = open(activity, first);
        zoom.findViewById(R.id.img_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.exists());
        // After a delete the activity finishes and starts itself again; building from that
        // recorded intent shows the one file left.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        activity = Robolectric.buildActivity(ccfoldActivity.class, restart).setup().get();
        assertEquals(1, ((GridView) activity.findViewById(R.id.img_gridview)).getCount());
    }
}
