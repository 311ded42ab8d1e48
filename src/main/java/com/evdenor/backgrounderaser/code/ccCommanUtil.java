package com.evdenor.backgrounderaser.code;

import android.graphics.Bitmap;

/**
 * Pictures handed from one screen to the next; the start screen clears them all when it comes
 * back to the front.
 */
public class ccCommanUtil {
    /** The chosen photo, from the start screen to the cut screen. */
    public static Bitmap img_cut;
    /** The chosen background, from the background chooser to the cut screen. */
    public static Bitmap background;
    /** The photo being erased on the cut screen. */
    public static Bitmap bitErase;
    /** The picture last saved by the cut screen. */
    public static Bitmap bitmap;
}
