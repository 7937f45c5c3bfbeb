/*
 * An activity where the user picks a photo and a photo-frame package, adjusts the photo inside the
 * frame, and returns the rendered result. Its state comes from the saved instance or, on first
 * launch, from the launching intent's extras. A JSON config restores the image URI, theme path and
 * photo placement. A chosen frame zip is extracted into a temp file in a private directory. commit
 * moves that file over the backup path, renders the photo to a PNG, and returns both paths
 * together with the config and the callback id. Large images are decoded on an
 * AsyncLoadBitmapTask, and commit does nothing while that load is running.
 */
package com.miui.home.launcher.gadget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.miui.home.R;
import com.miui.home.launcher.common.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import miui.util.ImageUtils;
import miui.util.InputStreamLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoFrameSetting extends Activity {
	private static final int REQUEST_CODE_GET_PHOTO = 1;
	private static final int REQUEST_CODE_GET_PHOTOFRAME = 2;

	/**
	 * mThemeZipPath is the source package currently chosen; mCurrentPhotoFramePath is the
	 * extracted file actually shown.
	 */
	String mThemeZipPath = null;
	String mSystemThemePath = null;
	String mBackupPhotoFramePath = null;
	String mCurrentPhotoFramePath = null;
	String mSizeDescript = null;
	private long mCallbackId;

	Uri mImageUri = null;
	private PhotoFrameSettingView mSettingView;
	private Button mCommitButton;
	private AsyncLoadBitmapTask mCurrentLoadTask = null;

	@Override
	protected void onCreate(Bundle savedInstances) {
		super.onCreate(savedInstances);
		setContentView(R.layout.photo_frame_view);

		mSettingView = (PhotoFrameSettingView) findViewById(R.id.frame_setting_view);
		if (savedInstances == null) {
			// With no saved state, the intent extras are read with the same keys, so first launch
			// and recreation share one path.
			savedInstances = getIntent().getExtras();
		}

		if (savedInstances != null) {
			mCallbackId = savedInstances.getLong("callback_id");
			mSystemThemePath = savedInstances.getString("system_theme_path_key");
			mSizeDescript = savedInstances.getString("size_descript_key");
			mBackupPhotoFramePath = savedInstances.getString("backup_photo_frame_key");
			// When no current frame was recorded, the backup frame is used.
			mCurrentPhotoFramePath = savedInstances.getString("current_photo_frame_key", mBackupPhotoFramePath);
			String configAsJSON = savedInstances.getString("config_as_json");
			if (configAsJSON != null) {
				// parse sets mImageUri and the view's position, scale and rotation before the
				// bitmap loads; updateImageBitmap(false) below keeps that placement.
				parse(configAsJSON);
			}
			if (mThemeZipPath == null) {
				mThemeZipPath = mSystemThemePath;
			}
			// If the frame file is gone (for example the temp file deleted in onDestroy), it is
			// re-extracted from the theme zip; on failure the path is unchanged and
			// updatePhotoFrame disables commit.
			if (!new File(mCurrentPhotoFramePath).isFile()) {
				String tempPath = getTempFilePath(this, "photo_frame.zip");
				if (Utilities.extract(tempPath, mThemeZipPath, mSystemThemePath)) {
					mCurrentPhotoFramePath = tempPath;
				}
			}
		}

		OnButtonClickListener onBtnClick = new OnButtonClickListener();
		findViewById(R.id.btn_photo_picker).setOnClickListener(onBtnClick);
		findViewById(R.id.btn_frame_picker).setOnClickListener(onBtnClick);
		mCommitButton = (Button) findViewById(R.id.btn_set_wallpaper);
		mCommitButton.setOnClickListener(onBtnClick);
		findViewById(R.id.rotate_bitmap).setOnClickListener(onBtnClick);

		updateImageBitmap(false);
		updatePhotoFrame();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("callback_id", mCallbackId);
		outState.putString("config_as_json", getConfigAsString());
		outState.putString("size_descript_key", mSizeDescript);
		outState.putString("system_theme_path_key", mSystemThemePath);
		outState.putString("backup_photo_frame_key", mBackupPhotoFramePath);
		outState.putString("current_photo_frame_key", mCurrentPhotoFramePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_GET_PHOTO:
				if (data != null) {
					Uri uri = data.getData();

					// Media-store URIs are swapped for a file URI when the image's file path can
					// be found.
					if (uri != null && "media".equals(uri.getAuthority())) {
						uri = toFileUri(uri);
					}
					mImageUri = uri;
					updateImageBitmap(true);
				}
				break;
			case REQUEST_CODE_GET_PHOTOFRAME:
				if (data != null) {
					String path = data.getStringExtra("RESPONSE_PICKED_RESOURCE");
					String tempPath = getTempFilePath(this, "photo_frame.zip");
					// Both paths change only when extraction succeeds, so a failed pick keeps the
					// previous frame.
					if (Utilities.extract(tempPath, path, mSystemThemePath)) {
						mThemeZipPath = path;
						mCurrentPhotoFramePath = tempPath;
						updatePhotoFrame();
					}
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class OnButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_photo_picker:
					selectPhoto();
					break;
				case R.id.btn_frame_picker:
					selectFrame();
					break;
				case R.id.btn_set_wallpaper:
					commit();
					break;
				case R.id.rotate_bitmap:
					// Each tap adds 90 degrees to the current rotation.
					mSettingView.setImageRotation(mSettingView.getImageRotation() + 90);
				default:
					break;
			}
		}
	}

	void selectPhoto() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, REQUEST_CODE_GET_PHOTO);
	}

	void selectFrame() {
		try {
			Intent intent = new Intent("miui.intent.action.PICK_GADGET");
			intent.putExtra("REQUEST_GADGET_NAME", "photoframe");
			intent.putExtra("REQUEST_GADGET_SIZE", mSizeDescript);
			intent.putExtra("REQUEST_CURRENT_USING_PATH", mThemeZipPath);
			startActivityForResult(intent, REQUEST_CODE_GET_PHOTOFRAME);
		} catch (ActivityNotFoundException anfe) {
		}
	}

	void commit() {
		// Commits only when no bitmap load is pending, so the rendered photo uses the loaded
		// image.
		if (mCurrentLoadTask == null || mCurrentLoadTask.isCancelled() || mCurrentLoadTask.getStatus() == AsyncTask.Status.FINISHED) {
			File backupZip = new File(mBackupPhotoFramePath);

			File tempPhotoFrame = new File(getTempFilePath(this, "photo_frame.zip"));

			// The temp frame exists when a frame was extracted this session; moving it over the
			// backup makes the returned zip the latest choice.
			if (tempPhotoFrame.exists()) {
				backupZip.delete();
				tempPhotoFrame.renameTo(backupZip);
				FileUtils.setPermissions(backupZip.getAbsolutePath(), FileUtils.S_IRWXU | FileUtils.S_IRGRP | FileUtils.S_IROTH, -1, -1);
			}

			Intent result = new Intent();
			result.putExtra("callback_id", mCallbackId);
			result.putExtra("config_as_json", getConfigAsString());

			// Renders and saves the photo now; a null path is returned as-is when rendering fails.
			String outFileName = getPhotoFramePath("photo_frame_picker", "photo_frame_result.tmp");
			result.putExtra("pick_result", outFileName);
			result.putExtra("backup_zip", backupZip.getAbsolutePath());

			setResult(Activity.RESULT_OK, result);
			finish();
		}
	}

	private void updatePhotoFrame() {
		boolean succeed = mSettingView.setPhotoFrame(mCurrentPhotoFramePath);
		// Commit stays disabled until a frame loads successfully.
		mCommitButton.setEnabled(succeed);
		if (!succeed) {
			Toast.makeText(this, R.string.resource_resize_incorrect, Toast.LENGTH_SHORT).show();
		}
	}

	private void updateImageBitmap(boolean resetPosition) {
		if (mCurrentLoadTask != null && !mCurrentLoadTask.isCancelled() && mCurrentLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
			// Cancels a pending load so its late result cannot overwrite the newly chosen image.
			mCurrentLoadTask.cancel(true);
			mCurrentLoadTask = null;
		}

		if (mImageUri != null) {
			// load Bitmap 1M => 2M if a large picture (>= 1M) selected
			final int THRESHOLD = 1024 * 1024;
			InputStreamLoader isl = new InputStreamLoader(this, mImageUri);
			final BitmapFactory.Options options = ImageUtils.getBitmapSize(isl);
			// Small images decode synchronously with no size limit: 800x1200 = 960,000 pixels
			// loads here, while 1000x1100 = 1,100,000 goes to the background task, which passes 2M
			// as the limit.
			if (options.outHeight * options.outWidth < THRESHOLD) {
				Bitmap bitmap = ImageUtils.getBitmap(isl, Integer.MAX_VALUE);
				mSettingView.setImageBitmap(bitmap, resetPosition);
			} else {
				mCurrentLoadTask = new AsyncLoadBitmapTask(this, resetPosition);
				mCurrentLoadTask.execute();
			}
		}
	}

	/**
	 * A missing required key throws, which is caught. Fields set before the failing key stay
	 * applied, and the method returns false.
	 */
	private boolean parse(String result) {
		boolean success = false;
		try {
			JSONObject json = new JSONObject(result);
			// An empty or absent URI becomes null, matching the empty string getConfigAsString
			// writes for no image.
			String imageUri = json.optString("image_uri", null);
			mImageUri = TextUtils.isEmpty(imageUri) ? null : Uri.parse(imageUri);
			mThemeZipPath = json.optString("theme_path_key", null);
			int x = json.getInt("image_x");
			int y = json.getInt("image_y");
			mSettingView.setImagePosition(x, y);
			float scale = (float) json.getDouble("image_scale");
			mSettingView.setImageScale(scale);
			int rotation = json.getInt("image_rotation");
			mSettingView.setImageRotation(rotation);
			success = true;
		} catch (JSONException e) {
		}
		return success;
	}

	/**
	 * Writes the keys parse reads. Returns null if building the JSON fails.
	 */
	protected String getConfigAsString() {
		JSONObject json = new JSONObject();
		String result = null;
		try {
			json.put("image_uri", (mImageUri != null ? mImageUri.toString() : ""));
			json.put("theme_path_key", mThemeZipPath);
			json.put("image_x", mSettingView.getImageX());
			json.put("image_y", mSettingView.getImageY());
			json.put("image_scale", mSettingView.getScale());
			json.put("image_rotation", mSettingView.getImageRotation());
			result = json.toString();
		} catch (JSONException e) {
		}
		return result;
	}

	private static class AsyncLoadBitmapTask extends AsyncTask<Void, Void, Bitmap> {
		/**
		 * A weak reference lets the activity be collected while a decode is still running.
		 */
		private final WeakReference<PhotoFrameSetting> mThisRef;
		private boolean mReset;

		public AsyncLoadBitmapTask(PhotoFrameSetting picker, boolean reset) {
			mThisRef = new WeakReference<PhotoFrameSetting>(picker);
			mReset = reset;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			PhotoFrameSetting photoPicker = mThisRef.get();
			return photoPicker != null && photoPicker.mImageUri != null ? ImageUtils.getBitmap(
					new InputStreamLoader(photoPicker, photoPicker.mImageUri), 1024 * 1024 * 2) : null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// Cancelled tasks drop their result. Clearing mCurrentLoadTask lets commit proceed.
			if (!isCancelled()) {
				PhotoFrameSetting photoPicker = mThisRef.get();
				if (photoPicker != null && !photoPicker.isFinishing()) {
					if (bitmap == null) {
						Toast.makeText(photoPicker, R.string.photo_pick_resize_failure, Toast.LENGTH_LONG).show();
					}
					// A null bitmap is still passed to the view after the toast.
					photoPicker.mSettingView.setImageBitmap(bitmap, mReset);
				}
				if (photoPicker != null) {
					photoPicker.mCurrentLoadTask = null;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// An extracted but uncommitted frame is discarded here; after recreation, onCreate
		// re-extracts it from the theme zip.
		new File(getTempFilePath(this, "photo_frame.zip")).delete();
		mSettingView.cleanUp();
		super.onDestroy();
	}

	private static String getTempFilePath(Context context, String fileName) {
		// The temp zip and the result PNG share this per-app private directory.
		File dir = context.getDir("photo_frame_picker", Context.MODE_PRIVATE);
		return new File(dir, fileName).getAbsolutePath();
	}

	private String getPhotoFramePath(String dirName, String outFileName) {
		OutputStream os = null;
		try {
			Bitmap bitmap = mSettingView.generatePhoto();
			if (bitmap != null) {
				File photoFolder = getDir(dirName, Context.MODE_PRIVATE);
				File file = new File(photoFolder, outFileName);
				os = new FileOutputStream(file);
				// PNG is lossless, so the quality value is ignored. The bitmap is recycled once
				// written.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				bitmap.recycle();
				FileUtils.setPermissions(file.getAbsolutePath(), FileUtils.S_IRWXU | FileUtils.S_IRGRP | FileUtils.S_IROTH, -1, -1);
				return file.getAbsolutePath();
			}
		} catch (IOException e) {
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return null;
	}

	// assume/treat the content has one path
	private Uri toFileUri(Uri uri) {
		Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), uri, new String[] {
				MediaStore.Images.Media.DATA
		});
		if (cursor == null) {
			return uri;
		}

		try {
			// Only the first row's DATA column is used; if that path is null or the file no longer
			// exists, the original URI is kept.
			if (cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (path != null) {
					File file = new File(path);
					if (file.exists()) {
						return Uri.fromFile(file);
					}
				}
			}
		} finally {
			cursor.close();
		}

		return uri;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the lifecycle to the setting view.
		mSettingView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSettingView.onPause();
	}
}
