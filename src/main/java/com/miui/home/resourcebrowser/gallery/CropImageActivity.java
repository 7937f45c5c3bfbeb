/*
 * Crop screen. onCreate reads options from the intent extras, decodes srcImageUri into mBitmap and
 * starts face detection under a progress indicator. Save runs cropAndSave, which renders the
 * highlight's crop rectangle into a new bitmap. It then either returns that bitmap inline as the
 * "data" extra or passes it to SaveImageCallback under a progress indicator. The saving flag, set
 * once a crop starts, blocks repeat saves and makes CropImageView refuse touches.
 */
package com.miui.home.resourcebrowser.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.miui.home.R;

import java.io.IOException;
import java.io.OutputStream;

public class CropImageActivity extends MonitoredActivity {
	// These are various options can be specified in the intent.
	private Bitmap.CompressFormat saveFormat = Bitmap.CompressFormat.JPEG;
	private Uri outputUri = null;
	boolean circleCrop = false;
	int aspectX;
	int aspectY;

	final Handler mHandler = new Handler();

	/**
	 * Requested output size in pixels; 0, the value when the extra is absent, means no fixed size.
	 */
	private int outputX;
	private int outputY;
	private boolean scale;
	private boolean scaleUpIfNeeded = true;
	private ContentResolver mContentResolver;

	boolean saving;

	private Uri sourceUri = null;

	Bitmap mBitmap;
	CropImageView cropImageView;
	HighlightView highlightView;

	Runnable cropRunnable = new LoadImageRunnable(this);

	/**
	 * Without an output Uri nothing is written and no result is set. Otherwise the bitmap is
	 * compressed at quality 75 into the Uri. If the stream cannot be opened, the activity finishes
	 * with no result. On success, the result intent carries the output Uri as its action and
	 * srcImageUri as an extra.
	 */
	void saveBitmap(Bitmap bitmap) {
		if (outputUri == null) {
			mHandler.post(new ShowResultRunnable(this, bitmap));
			finish();
			return;
		}
		OutputStream outputStream = null;
		try {
			outputStream = mContentResolver.openOutputStream(outputUri);
			if (outputStream != null) {
				bitmap.compress(saveFormat, 75, outputStream);
			}
		} catch (IOException e) {
			Log.e("CropImage", "Cannot open file: " + outputUri, e);
			finish();
			return;
		} finally {
			BitmapUtils.closeSilently(outputStream);
		}
		Bundle extras = new Bundle();
		extras.putParcelable("srcImageUri", sourceUri);

		setResult(Activity.RESULT_OK,
				new Intent(outputUri.toString()).putExtras(extras));

		mHandler.post(new ShowResultRunnable(this, bitmap));
		finish();
	}

	private void startFaceDetection() {
		if (isFinishing()) {
			return;
		}
		cropImageView.setBitmap(mBitmap, true);
		BitmapUtils.runWithProgress(this, null, getString(R.string.runningFaceDetection),
				new FaceDetectionCallback(this), mHandler);
	}

	/**
	 * Crops the selected area and returns or saves the result
	 */
	final void cropAndSave() {
		if (highlightView == null || saving) {
			return;
		}
		saving = true;
		Bitmap croppedImage;
		// Without a fixed output size, or with scaling on (the default), the crop keeps its own
		// pixel size. Circle crops need ARGB_8888 because the area outside the circle is cleared
		// to transparent, which RGB_565 cannot hold.
		if (outputX == 0 || outputY == 0 || scale) {
			Rect r = highlightView.getCropRect();
			int width = r.width();
			int height = r.height();

			croppedImage = Bitmap.createBitmap(width, height,
					circleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(croppedImage);
			Rect dstRect = new Rect(0, 0, width, height);
			canvas.drawBitmap(mBitmap, r, dstRect, null);
			// The view is cleared before mBitmap is recycled so it no longer shows that bitmap;
			// mBitmap must not be drawn after this.
			cropImageView.clear();
			mBitmap.recycle();
			if (circleCrop) {
				Canvas c = new Canvas(croppedImage);
				Path p = new Path();
				p.addCircle(width / 2F, height / 2F, width / 2F, Path.Direction.CW);
				c.clipPath(p, Region.Op.DIFFERENCE);
				c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
			}
			if (outputX != 0 && outputY != 0 && scale) {
				croppedImage = BitmapUtils.resizeBitmap(new Matrix(), croppedImage, outputX, outputY,
						scaleUpIfNeeded, true);
			}
		} else {
			// Fixed size without scaling: the crop and output rectangles are centered on each
			// other and copied 1:1. A 400-wide crop with outputX 300 gives dx = 50, and the source
			// shrinks to 300. A 200-wide crop gives dx = -50, and the destination shrinks to its
			// middle 200 pixels, leaving the borders unfilled.
			croppedImage = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(croppedImage);
			Rect sr = highlightView.getCropRect();
			Rect dr = new Rect(0, 0, outputX, outputY);
			int dx = (sr.width() - dr.width()) / 2;
			int dy = (sr.height() - dr.height()) / 2;
			sr.inset(Math.max(0, dx), Math.max(0, dy));
			dr.inset(Math.max(0, -dx), Math.max(0, -dy));
			canvas.drawBitmap(mBitmap, sr, dr, null);
			cropImageView.clear();
			mBitmap.recycle();
		}
		cropImageView.setBitmap(croppedImage, true);
		cropImageView.center(true, true);
		cropImageView.highlightViews.clear();
		Bundle extras = getIntent().getExtras();
		// Inline return is chosen when the caller passed a "data" parcelable or set return-data;
		// otherwise the bitmap goes to the save path.
		if (extras != null
				&& (extras.getParcelable("data") != null || extras
						.getBoolean("return-data"))) {
			Bundle newExtras = new Bundle();
			newExtras.putParcelable("data", croppedImage);
			setResult(Activity.RESULT_OK,
					(new Intent()).setAction("inline-data").putExtras(newExtras));
			finish();
		} else {
			Runnable runnable = new SaveImageCallback(this, croppedImage);
			BitmapUtils.runWithProgress(this, null, getResources().getString(R.string.savingImage),
					runnable, mHandler);
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mContentResolver = getContentResolver();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gallery_cropimage);
		cropImageView = (CropImageView) findViewById(R.id.image);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Any string value for circleCrop turns on circle cropping with a 1:1 default aspect;
			// explicit aspectX/aspectY extras read below still override it.
			if(extras.getString("circleCrop") != null) {
				// circleCrop exists 
				circleCrop = true;
				aspectX = 1;
				aspectY = 1;
			}
            outputUri = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
			if (outputUri != null) {
				String outputFormatString = extras.getString("outputFormat");
				if (outputFormatString != null) {
					saveFormat = Bitmap.CompressFormat.valueOf(outputFormatString);
				}
			}
			sourceUri = (Uri)extras.getParcelable("srcImageUri");
			mBitmap = BitmapUtils.decodeUri(this, sourceUri);
			aspectX = extras.getInt("aspectX", aspectX);
			aspectY = extras.getInt("aspectY", aspectY);
			outputX = extras.getInt("outputX");
			outputY = extras.getInt("outputY");
			scale = extras.getBoolean("scale", true);
			scaleUpIfNeeded = extras.getBoolean("scaleUpIfNeeded", true);
		}
		// With no extras, or a source that fails to decode, the activity shows an error toast and
		// closes before any listener is attached.
		if (mBitmap == null) {
		    Toast.makeText(this, R.string.error_unkown_exception, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		findViewById(R.id.discard).setOnClickListener(new DiscardClickListener(this));
		findViewById(R.id.save).setOnClickListener(new SaveClickListener(this));
		startFaceDetection();
	}

	@Override
	protected void onDestroy() {
		if (mBitmap != null) {
			mBitmap.recycle();
		}
		super.onDestroy();
	}
}
