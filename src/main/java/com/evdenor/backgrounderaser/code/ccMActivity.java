/*
 * Lets the user pick a photo with the camera or from the gallery, turns it upright from its EXIF
 * orientation, and hands it to ccimgCutActivity through the static ccCommanUtil.img_cut. Taps call
 * startCamera or startGallery, which run the exit animations in flyOut and then invoke
 * displayCamera or displayGallery by name through reflection. onActivityResult reads the chosen
 * file, decodes it with orignal and passes it to updateImageView, while flyIn brings the layout
 * back when a pick is cancelled or fails. The ccclick_status flag is shared by flyOut and flyIn,
 * so only one pick can start per fly-out. The activity also loads an interstitial ad and can show
 * a rate prompt when back is pressed.
 */
package com.evdenor.backgrounderaser.code;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.evdenor.backgrounderaser.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

@SuppressLint({"SimpleDateFormat", "NewApi"})
public class ccMActivity extends Activity {

	// Name of the file that gallery images are copied into; onCreate places it on external storage
	// when that is mounted, otherwise in the app's internal files directory.
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	private RelativeLayout  top_holder, bottom_holder, step_number;
	private ImageView camera_icon, gallery_icon;

	private Animation ccanimation;

	// Turns false when flyOut starts and back to true only in flyIn, so taps made while the exit
	// animation runs cannot open a second picker.
	private boolean ccclick_status = true;
	Typeface tf;
	TextView txt1, txt2, txt3;
	// Loaded from the "PREFERENCE" store in onCreate; it stays true until the user taps OK in the
	// rate dialog, and while true the back key shows that dialog.
	Boolean ccisFirstRun;

	private InterstitialAd interstitialAd;
	public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"; 
	// Only assigned here, so the listener in onCreate shows the interstitial as soon as it loads.
	private Boolean intaddmob = true;

	// Set in onCreate, before any picker can start, so onActivityResult always has a destination
	// for the gallery copy.
	private File ccmFileTemp;

	// Deleted in onCreate so a capture from an earlier session is not read as a new one.
	String cccameraPath = "/sdcard/Android/data/temp.jpg";


	// A null bitmap means decoding failed; restarting this activity gives a fresh, visible layout,
	// because the current one was flown out before the picker opened.
	private void updateImageView(Bitmap ccbitmap) {
		if (ccbitmap != null) {
			// ccimgCutActivity reads the image from this static field; onResume clears it again
			// when the user returns here.
			ccCommanUtil.img_cut = ccbitmap;
			startActivity(new Intent(this, ccimgCutActivity.class));
			finish();
		} else {
			startActivity(new Intent(this, ccMActivity.class));
			finish();
			Toast.makeText(this, "Image not in proper format.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 2 = gallery pick, 1 = camera capture
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			try {
				// The gallery returns a content URI rather than a path, so its bytes are copied
				// into ccmFileTemp, letting BitmapFactory and ExifInterface open it by path. A
				// null data intent throws here and ends in the toast below.
				final InputStream ccimageStream = getContentResolver().openInputStream(data.getData());

				final FileOutputStream ccfout = new FileOutputStream(this.ccmFileTemp);

				try {
					this.copyStream(ccimageStream, ccfout);
				} finally {
					ccfout.close();
					ccimageStream.close();
				}
				updateImageView(this.orignal(ccmFileTemp.getPath()));
			} catch (Exception e) {
				Toast.makeText(this, "Image not in proper format.", Toast.LENGTH_SHORT).show();
			}
		}
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// The camera writes to cccameraPath because displayCamera passed that path as EXTRA_OUTPUT.
			updateImageView(this.orignal(cccameraPath));
		}

		File ccfile = new File(cccameraPath);

		// A cancelled gallery pick returns null data, so the layout flies back in and can be
		// tapped again.
		if (requestCode == 2 && (data == null || !ccfile.exists())) {
			flyIn();
		}

		// A cancelled capture returns null data as well.
		if (requestCode == 1 && data == null) {
			flyIn();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ccmain);


		tf = Typeface.createFromAsset(getAssets(), "font.ttf");
		txt1 = (TextView) findViewById(R.id.txt1);
		txt2 = (TextView) findViewById(R.id.txt2);
		txt3 = (TextView) findViewById(R.id.txt3);

		txt1.setTypeface(tf);
		txt2.setTypeface(tf);
		txt3.setTypeface(tf);

		top_holder = (RelativeLayout) findViewById(R.id.top_holder);
		top_holder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startCamera();
			}
		});
		bottom_holder = (RelativeLayout) findViewById(R.id.bottom_holder);
		bottom_holder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startGallery();
			}
		});
		step_number = (RelativeLayout) findViewById(R.id.step_number);

		camera_icon = (ImageView) findViewById(R.id.camera_icon);
		camera_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startCamera();
			}
		});

		gallery_icon = (ImageView) findViewById(R.id.gallery_icon);
		gallery_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startGallery();
			}
		});

		this.interstitialAd = new InterstitialAd(this);
		this.interstitialAd.setAdUnitId(AD_UNIT_ID);
		// Requests made on the emulator and on the listed device are served test ads.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("3986F0C472726D1FF40140CCEA28F3D0").build();
		this.interstitialAd.loadAd(adRequest);

		this.interstitialAd
		.setAdListener(new AdListener() {
			public void onAdLoaded() {
				if (intaddmob && interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}
		});

		// Picks where the gallery copy is stored, depending on whether external storage is
		// mounted.
		final String ccstate = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(ccstate)) {
			ccmFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
		} else {
			ccmFileTemp = new File(this.getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}

		SharedPreferences ccpref = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
		ccisFirstRun = ccpref.getBoolean("ccisFirstRun", true);

		File ccfile = new File(cccameraPath);
		if (ccfile.exists()) {
			ccfile.delete();
		}
	}

	@Override
	protected void onResume() {
		// Drops the bitmaps left in the shared static fields by the editing screens, so they are
		// not held while the user is back on this screen.
		ccCommanUtil.background = null;
		ccCommanUtil.bitErase = null;
		ccCommanUtil.img_cut = null;
		ccCommanUtil.bitmap = null;
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Replacing the key code before calling super keeps the default back handling from
			// also finishing the activity, so the rate dialog can stay open.
			keyCode = KeyEvent.KEYCODE_1;
			getSharedPreferences("apprater", MODE_PRIVATE);
			if (ccisFirstRun) {
				showRateDialog();
			} else {
				finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	public void showRateDialog(){
		TextView cctextView = (TextView)new AlertDialog.Builder(this) 
		.setMessage("If you enjoy using " + getResources().getString(R.string.app_name) + ", please take a moment to rate it. Thanks for your support!") 
		.setTitle("Rate App") 
		.setCancelable(true) 
		.setPositiveButton("OK",  
				new DialogInterface.OnClickListener () { 
			public void onClick(DialogInterface ccdialog, int id) { 
				SharedPreferences.Editor ccspedit = getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit();
				ccspedit.putBoolean("ccisFirstRun", false).commit();
				Intent cclocalIntent = new Intent(Intent.ACTION_VIEW);
				cclocalIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
				startActivity(cclocalIntent);
				finish();
			} 
		}) 
		.setNegativeButton("Remind me later",  
				new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface ccdialog, int which) {
				finish();
			} 
		}) 
		.show() 
		.findViewById(android.R.id.message);

		// The message view is only reachable after show(), which is why the font is applied last.
		Typeface ccface=Typeface.createFromAsset(getAssets(),"font.ttf"); 
		cctextView.setTypeface(ccface); 
	}

	@Override
	protected void onStop() {
		overridePendingTransition(0, 0);
		super.onStop();
	}

	// The method is passed by name, so renaming displayGallery or displayCamera also means
	// changing these strings.
	public void startGallery() {
		flyOut("displayGallery");
	}

	public void startCamera() {
		flyOut("displayCamera");
	}

	private void displayGallery() {
		Intent ccintent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(ccintent, 2);
	}
	
	// Walks the view tree depth first and gives each TextView leaf the asset font, loading a new
	// Typeface for each one; any exception stops the walk without reporting it.
	private void overrideFonts(final Context ccontext, final View ccv) {
		try {
			if (ccv instanceof ViewGroup) {
				ViewGroup ccvg = (ViewGroup) ccv;
				for (int cci = 0; cci < ccvg.getChildCount(); cci++) {
					View ccchild = ccvg.getChildAt(cci);
					overrideFonts(ccontext, ccchild);
				}
			} else if (ccv instanceof TextView) {
				((TextView) ccv).setTypeface(Typeface.createFromAsset(ccontext.getAssets(), "font.ttf"));
			}
		} catch (Exception e) {
		}
	}

	private void displayCamera() {
		Intent ccintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes its full-size image to cccameraPath, which request
		// code 1 then reads in onActivityResult.
		ccintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cccameraPath)));  
		startActivityForResult(ccintent, 1);
	}

	private void flyOut(final String method_name) {
		if (ccclick_status) {
			ccclick_status = false;

			// Each load replaces ccanimation, so the listener below is attached only to the bottom
			// holder's animation, the last one started.
			ccanimation = AnimationUtils.loadAnimation(this, R.anim.ccstep_number_back);
			step_number.startAnimation(ccanimation);
			ccanimation = AnimationUtils.loadAnimation(this, R.anim.ccholder_top_back);
			top_holder.startAnimation(ccanimation);
			ccanimation = AnimationUtils.loadAnimation(this, R.anim.ccholder_bottom_back);
			bottom_holder.startAnimation(ccanimation);

			// invoke the named method once the last animation finishes
			ccanimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					callMethod(method_name);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}

			});

		}
	}

	// method_name must name a no-argument method declared in this class, such as displayGallery or
	// displayCamera. When the call fails, as with no camera app, flyIn() brings the layout back.
	private void callMethod(String method_name) {
		if (method_name.equals("finish")) {
			overridePendingTransition(0, 0);
			finish();
		} else {
			try {
				// getDeclaredMethod also finds the private methods of this class, which is how
				// displayGallery and displayCamera are reached.
				Method method = getClass().getDeclaredMethod(method_name);
				method.invoke(this);
			} catch (Exception e) {
				flyIn();
			}
		}
	}

	private void flyIn() {
		// Taps are enabled again before the layout animates back in.
		ccclick_status = true;

		ccanimation = AnimationUtils.loadAnimation(this, R.anim.ccholder_top);
		top_holder.startAnimation(ccanimation);
		ccanimation = AnimationUtils.loadAnimation(this, R.anim.ccholder_bottom);
		bottom_holder.startAnimation(ccanimation);
		ccanimation = AnimationUtils.loadAnimation(this, R.anim.ccstep_number);
		step_number.startAnimation(ccanimation);
	}

	// Copies in 1024-byte chunks until read returns -1. It does not close either stream, so the
	// caller must close them, as onActivityResult does.
	public static void copyStream(final InputStream ccinput, final OutputStream ccoutput)
			throws IOException {

		final byte[] ccbuffer = new byte[1024];
		int ccbytesRead;
		while ((ccbytesRead = ccinput.read(ccbuffer)) != -1) {
			ccoutput.write(ccbuffer, 0, ccbytesRead);
		}
	}

	// Decodes the file at full size and rotates it by its EXIF orientation. A missing tag reads as
	// 0 and leaves the bitmap as it is. For example, ORIENTATION_ROTATE_90 on a 4000x3000 photo
	// gives a 3000x4000 bitmap. If decoding returned null, the rotation throws, the exception is
	// swallowed and null is returned, which sends updateImageView down its error path.
	public Bitmap orignal(String ccimagePath) {
		Bitmap ccbitmap = BitmapFactory.decodeFile(ccimagePath);
		try {
			ExifInterface ccexif = new ExifInterface(ccimagePath);
			int ccorientation = ccexif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			switch (ccorientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				ccbitmap = rotateImage(ccbitmap, 90, ccimagePath);
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				ccbitmap = rotateImage(ccbitmap, 180, ccimagePath);
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				ccbitmap = rotateImage(ccbitmap, 270, ccimagePath);
				break;
			}
		} catch (Exception e) {

		}
		return ccbitmap;
	}

	public static Bitmap rotateImage(Bitmap ccsrc, float ccdegree, String ccimagePath) {
		Matrix ccmatrix = new Matrix();
		ccmatrix.postRotate(ccdegree);
		// The filter flag smooths the rotated pixels, and createBitmap sizes the result to the
		// rotated bounds, swapping width and height for 90 and 270 degrees.
		return Bitmap.createBitmap(ccsrc, 0, 0, ccsrc.getWidth(), ccsrc.getHeight(),ccmatrix, true);
	}
}
