/*
 * Lists every file in a fixed folder on external storage as a grid of thumbnails through ccadpter,
 * and opens a tapped file in a dialog with share, a link taken from a string resource, and delete
 * actions. onCreate builds two parallel arrays of absolute paths and names, and both the adapter
 * and cczoomimg index them by grid position. It also requests a banner ad and an interstitial,
 * showing the interstitial once loaded unless intaddmob has been cleared. A confirmed delete
 * restarts the activity so that onCreate lists the folder again.
 */
package com.evdenor.backgrounderaser.code.ccfolder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.evdenor.backgrounderaser.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ccfoldActivity extends Activity {
    static LinearLayout cctxtnofav;
    GridView ccgv;
    ccadpter ccadapter;
    File ccfile;
    /**
     * The path and name arrays below are filled from the same index of this array, so all three
     * have equal length and entry i is the same file in each.
     */
    private File[] cclistfile;
    private String[] ccfilepathstr;
    private String[] ccfilenamestr;

    public static void SetTEXTNOFAV() {
        cctxtnofav.setVisibility(View.VISIBLE);
    }
    public static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private InterstitialAd interstitialAd;
    /**
     * Cleared in onBackPressed so that an interstitial finishing its load after the user backs out
     * is not shown.
     */
    private Boolean intaddmob = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cclalofctivity);
        overrideFonts(this, findViewById(android.R.id.content));

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AD_UNIT_ID);
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        adView.loadAd(adRequest);
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (intaddmob && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });

        cctxtnofav = (LinearLayout) findViewById(R.id.ll_nofav);
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "Error! No SDCARD Found!", Toast.LENGTH_LONG)
                    .show();
        } else {

            ccfile = new File("/sdcard/Backgound Eraser/");
            // The boolean result is ignored; if the folder could not be created, the isDirectory
            // check below fails and the grid stays empty.
            ccfile.mkdirs();
        }

        if (ccfile != null && ccfile.isDirectory()) {


            cclistfile = ccfile.listFiles();
            // listFiles returns null on an I/O error, so an empty array keeps the loop and the
            // length checks below from throwing.
            if (cclistfile == null) {
                cclistfile = new File[0];
            }
            ccfilepathstr = new String[cclistfile.length];
            ccfilenamestr = new String[cclistfile.length];
            // Every entry is taken in the order listFiles returns, with no filter for file type,
            // so subfolders or non-image files also become grid cells.
            for (int i = 0; i < cclistfile.length; i++) {
                ccfilepathstr[i] = cclistfile[i].getAbsolutePath();
                ccfilenamestr[i] = cclistfile[i].getName();
            }
        }

        // Reached when storage is missing or the folder is not a directory; the adapter still gets
        // non-null, zero-length arrays.
        if (cclistfile == null) {
            // no folder available: show an empty grid
            cclistfile = new File[0];
            ccfilepathstr = new String[0];
            ccfilenamestr = new String[0];
        }

        // An empty folder shows the no-items layout, but the grid is still created with an empty
        // adapter below.
        if (cclistfile.length == 0) {
            SetTEXTNOFAV();
        }

        // Locate the Grid View in the layout
        ccgv = (GridView) findViewById(R.id.img_gridview);

        // Pass String arrays to ccadpter Class
        ccadapter = new ccadpter(this, ccfilepathstr, ccfilenamestr);

        ccgv.setAdapter(ccadapter);

        // Capture click action on Grid View icon
        ccgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The grid position is used directly as the array index, which holds because the
                // adapter reports ccfilepath.length items in the same order.
                cczoomimg(position);
            }
        });

    }
    /**
     * Walks the view tree depth-first and sets the asset font on each TextView, including its
     * subclasses. Each recursive call has its own try, so a failure while styling one view is
     * swallowed there and its siblings are still styled.
     */
    private void overrideFonts(Context context, View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View ccchild = vg.getChildAt(i);
                    overrideFonts(context, ccchild);
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "font.ttf"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Decodes the file a second time at full size; the final bitmap is captured by the share
     * listener, so sharing sends the image as decoded here, not the file itself.
     */
    private void cczoomimg(final int position) {
        final Dialog cczoomdialog = new Dialog(this);
        cczoomdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the zoom layout's own shape show instead of the
        // default dialog frame.
        cczoomdialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        cczoomdialog.setContentView(R.layout.cclaloimagezoom);

        ImageView imageview = (ImageView) cczoomdialog
                .findViewById(R.id.imageView1);
        final Bitmap ccbmp = BitmapFactory.decodeFile(ccfilepathstr[position]);
        imageview.setImageBitmap(ccbmp);

        cczoomdialog.show();

        ImageView ccshare = (ImageView) cczoomdialog.findViewById(R.id.img_share);
        ccshare.setOnClickListener(new android.view.View.OnClickListener() {


            public void onClick(View v) {

                Intent ccsharingIntent = new Intent(Intent.ACTION_SEND);
                // The declared type matches the JPEG format that getImageUri compresses to.
                ccsharingIntent.setType("image/jpeg");

                // Each tap on share inserts another copy of the bitmap into the media store
                // through getImageUri.
                ccsharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, getImageUri(getApplicationContext(), ccbmp));
                startActivity(Intent.createChooser(ccsharingIntent,
                        "Share image using"));
            }
        });

        ImageView ccmoreapp = (ImageView) cczoomdialog
                .findViewById(R.id.img_moreapps);
        ccmoreapp.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View v) {
                Intent ccgoToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.moreapp)));
                startActivity(ccgoToMarket);

            }
        });

        ImageView ccdelete = (ImageView) cczoomdialog.findViewById(R.id.img_delete);
        ccdelete.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View v) {
                AlertDialog ccdialog;
                AlertDialog.Builder ccbuilder = new AlertDialog.Builder(ccfoldActivity.this);
                ccbuilder.setMessage("Would you like to Delete?")
                        .setTitle("Delete").setCancelable(true)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface ccdialog, int id) {

                                        // The position is captured when the dialog opens; the
                                        // arrays are never changed before the restart, so it still
                                        // names the same file.
                                        File ccfile = new File(
                                                ccfilepathstr[position]);

                                        ccfile.delete();
                                        // Neither call changes ccfilepathstr, so the grid is
                                        // refreshed only by the restart below, where onCreate
                                        // lists the folder again.
                                        ccadapter.notifyDataSetChanged();
                                        ccgv.setAdapter(ccadapter);
                                        Intent intent = getIntent();
                                        // The zoom dialog is dismissed before finish so that its
                                        // window does not outlive the activity.
                                        cczoomdialog.dismiss();
                                        finish();
                                        startActivity(intent);
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface ccdialog, int which) {
                                        // Cancel closes the zoom dialog as well as the
                                        // confirmation, returning straight to the grid.
                                        cczoomdialog.dismiss();
                                    }
                                });
                ccdialog = ccbuilder.show();
                TextView messageText = (TextView) ccdialog
                        .findViewById(android.R.id.message);
                // The message view is looked up only after show, once the alert's layout exists.
                Typeface face = Typeface.createFromAsset(getAssets(),
                        "font.ttf");
                messageText.setTypeface(face);
            }
        });
    }
    public Uri getImageUri(Context inContext, Bitmap ccinImage) {

        ByteArrayOutputStream ccbytes = new ByteArrayOutputStream();
        ccinImage.compress(Bitmap.CompressFormat.JPEG, 100, ccbytes);


        // insertImage stores the bitmap in the shared media store under the title "Title" and
        // returns its content URI as a string, which is parsed for the share extra.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), ccinImage, "Title", null);
        return Uri.parse(path);
    }
    @Override
    public void onBackPressed() {
        intaddmob = false;
        super.onBackPressed();
    }
}
