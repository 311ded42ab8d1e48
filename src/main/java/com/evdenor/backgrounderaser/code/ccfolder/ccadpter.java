package com.evdenor.backgrounderaser.code.ccfolder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid adapter over parallel path and name arrays; each cell shows the decoded image at one path.
 */
public class ccadpter extends BaseAdapter {
    private Activity ccactivity; // activity that hosts the grid
    private String[] ccfilepath;

    private LayoutInflater ccinflater = null;

    private String[] ccfilename;

    public ccadpter(Activity a, String[] fpath, String[] fname) {
        // Initialize the activity and all passed data
        ccactivity = a;
        ccfilepath = fpath;
        ccfilename = fname;
        ccinflater = (LayoutInflater) ccactivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // get the number of image files in the folder
        return ccfilepath.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a bitmap or path; callers index the path array with it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Create a new empty ImageView object
        ImageView imageView = new ImageView(ccactivity);
        // Decode the image file into a bitmap
        Bitmap ccbmp = BitmapFactory.decodeFile(ccfilepath[position]);

        // Every cell is fixed at 300 by 300 pixels regardless of the decoded image size.
        imageView.setLayoutParams(new AbsListView.LayoutParams(300, 300));
        // Set the image on the Image View from the bitmap
        imageView.setImageBitmap(ccbmp);
        // A new ImageView is built on every call and convertView is never reused, so each scroll
        // decodes the file again.
        return imageView;

    }
}
