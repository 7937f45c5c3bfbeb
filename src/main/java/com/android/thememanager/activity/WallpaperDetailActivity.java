/*
 * Shows a full-screen wallpaper pager that keeps the current, next and previous resources of
 * resourceGroup loaded around resourceIndex. For each page, resolvePagePath picks a file or starts
 * a download through the ThemeImageLoader, and loadPageBitmap hands the cached bitmap to
 * WallpaperView. Listener and task classes in the package call back in through the static access
 * methods. A preview mask can overlay the page and hides the operation bar, action bar and slider
 * until it is dismissed. Applying sets the home and/or lock wallpaper from a cached bitmap, and
 * the thumbnail-mode choice persists in shared preferences.
 */
package com.android.thememanager.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.internal.app.ActionBarImpl;
import com.android.thememanager.ThemeConstants;
import com.android.thememanager.util.ThemeImageLoader;
import com.android.thememanager.util.ThemeUtils;
import com.android.thememanager.util.WallpaperSetter;
import com.android.thememanager.view.HorzontalSliderView;
import com.android.thememanager.view.SliderListener;
import com.android.thememanager.view.WallpaperListener;
import com.android.thememanager.view.WallpaperView;
import com.miui.home.R;
import com.miui.home.util.DeviceFeatures;

import java.io.File;
import java.util.List;

import miui.mihome.graphics.BitmapSource;
import miui.mihome.graphics.BitmapUtils;
import miui.mihome.resourcebrowser.browse.ResourceDetailActivity;
import miui.mihome.resourcebrowser.model.PathEntry;
import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.model.ResourceDataModel;
import miui.mihome.resourcebrowser.util.ImageLoadListener;
import miui.mihome.resourcebrowser.util.ImageLoader;

public class WallpaperDetailActivity extends ResourceDetailActivity implements
		ThemeConstants {

	WallpaperView wallpaperView;
	PopupWindow mPopupWindow;
	TextView downloadButton;
	private ImageView menuButton;
	View operationBar;
	private HorzontalSliderView slider;
	private GestureDetector gestureDetector;
	private ImageLoader resourceLoader;
	long resourceType;
	/**
	 * True when the context's resource type is 4. Lock-screen wallpapers use a one-screen width
	 * and never show the slider.
	 */
	private boolean isLockScreen;
	private int wallpaperHeight;
	private int wallpaperWidth;
	/**
	 * Thumbnail mode as saved by showPreviewMask, so hidePreviewMask can restore it.
	 */
	private boolean isThumbnailMode;
	private ImageView previewMask;

	/**
	 * Uses the 200 ms default duration.
	 */
	private Animation createAnimation(boolean alpha, boolean over,
			int fromSize, int toSize) {
		return createAnimation(alpha, over, fromSize, toSize, 200);
	}

	/**
	 * alpha selects a fade, otherwise a translation, and over means moving into view. A fade runs
	 * 0 to 1 when over is true, otherwise 1 to 0. A translation with over true starts offset by
	 * (fromSize, toSize) and ends at rest; otherwise it starts at rest and ends at that offset.
	 * For example, fromSize 720, toSize 0 and over true slides in from 720 px to the right.
	 */
	private Animation createAnimation(boolean alpha, boolean over,
			int fromSize, int toSize, long duration) {
		Animation animation;
		if (alpha) {
			float alphaFrom = !over ? 1.0F : 0.0F;
			animation = new AlphaAnimation(alphaFrom, 1.0F - alphaFrom);
		} else {
			int width = 0 + (over ? fromSize : 0);
			int right = (fromSize - (over ? fromSize : 0));
			int top = 0 + (over ? toSize : 0);
			int bottom = (toSize - (over ? toSize : 0));
			animation = new TranslateAnimation(width, right, top, bottom);
		}
		animation.setDuration(duration);
		return animation;
	}

	private WallpaperListener createWallpaperListener() {
		return new WallpaperListenerImpl(this);
	}

	private ImageLoadListener createLoadListener() {
		return new LoadListenerImpl(this);
	}

	private SliderListener createSliderListener() {
		return new SliderListenerImpl(this);
	}

	/**
	 * Maps both null and empty to the empty string.
	 */
	final String emptyIfNull(String value) {
		return TextUtils.isEmpty(value) ? "" : value;
	}

	/**
	 * Cache files are named by the online id inside the context's preview cache folder.
	 */
	private String getPreviewCachePath(Resource resource) {
		return resourceContext.getPreviewCacheFolder() + File.separator + resource.getOnlineId();
	}

	/**
	 * Rewrites the first "w" followed by digits in the first thumbnail's URL to the preview width.
	 * For example, .../w300/a.jpg with width 1440 becomes .../w1440/a.jpg. Returns null when there
	 * is no thumbnail.
	 */
	private String getPreviewImageUrl(Resource resource) {
		String onlinePath = getThumbnailOnlinePath(resource);
		return onlinePath != null ? onlinePath.replaceFirst("w\\d+",
				"w" + resourceContext.getPreviewImageWidth()) : onlinePath;
	}

	/**
	 * The offset is relative to resourceIndex, and out-of-range positions return null, as with
	 * offset -1 at index 0.
	 */
	private Resource getResourceAt(int offset) {
		int index = resourceIndex + offset;
		if (index < 0 || index >= resourceGroup.size()) {
			return null;
		} else {
			return (Resource) resourceGroup.get(index);
		}
	}

	/**
	 * Only the first thumbnail entry is consulted. Returns null when the list is null or empty, or
	 * its first entry is null.
	 */
	private String getThumbnailLocalPath(Resource resource) {
		List images = resource.getThumbnails();
		String path = null;
		if (images != null && images.size() > 0) {
			PathEntry entry = (PathEntry) images.get(0);
			if (entry != null)
				return entry.getLocalPath();
		}
		return path;
	}

	/**
	 * Same lookup as getThumbnailLocalPath, but returns the online path.
	 */
	private String getThumbnailOnlinePath(Resource resource) {
		List images = resource.getThumbnails();
		String path = null;
		if (images != null && images.size() > 0) {
			PathEntry entry = (PathEntry) images.get(0);
			if (entry != null)
				return entry.getOnlinePath();
		}
		return path;
	}

	/**
	 * Reverses showPreviewMask. It hides the mask (sliding it out to the right when animated) and
	 * shows the operation bar. It then restores thumbnail mode if that was on, or otherwise shows
	 * the slider.
	 */
	private void hidePreviewMask(boolean animate) {
		previewMask.setVisibility(View.INVISIBLE);
		if (animate) {
			previewMask.startAnimation(createAnimation(false, false,
					previewMask.getWidth(), 0));
		}
		setOperationBarVisible(true);
		if (isThumbnailMode) {
			wallpaperView.setThumbnailEnabled(isThumbnailMode);
		} else {
			setSliderVisible(true);
		}
	}

	/**
	 * Returns true if the path belongs to any of the three pages kept around resourceIndex. Each
	 * page is checked by its meta path, preview cache path and local thumbnail.
	 */
	final boolean isCurrentWallpaperPath(String imagePath) {
		return isCurrentResource(getResourceAt(0), imagePath)
				|| isCurrentResource(getResourceAt(1), imagePath)
				|| isCurrentResource(getResourceAt(-1), imagePath);
	}

	private boolean isCurrentResource(Resource resource, String imagePath) {
		if (resource != null) {
			if (TextUtils.equals(new ResourceDataModel(resource,
					resourceContext).getMetaPath(), imagePath))
				return true;
			if (TextUtils.equals(getPreviewCachePath(resource), imagePath))
				return true;
			if (TextUtils.equals(getThumbnailLocalPath(resource), imagePath))
				return true;
		}
		return false;
	}

	/**
	 * Shares the wallpaper_scan_config file and key with saveThumbnailMode, and defaults to off.
	 */
	private boolean isThumbnailModeSaved() {
		return getSharedPreferences("wallpaper_scan_config", MODE_PRIVATE)
				.getBoolean("scan_mode_thumbnail", false);
	}

	final void loadResources() {
		new LoadResourcesTask(this).execute();
	}

	/**
	 * The page is updated when a cached bitmap exists, when the view holds a different position at
	 * that slot, or when the slot is not loaded yet. Otherwise an already loaded page is left
	 * alone rather than cleared. Positions outside resourceGroup are passed as invalid.
	 */
	private void loadPageBitmap(int offset, boolean async) {
		boolean loaded = false;
		Pair pathInfo = resolvePagePath(offset, async);
		if (pathInfo != null)
			loaded = ((Boolean) pathInfo.second).booleanValue();
		Bitmap bitmap = resourceLoader
				.getCachedBitmap(pathInfo == null ? null : (String) pathInfo.first);
		int pageOffset = resourceIndex + offset;
		if ((bitmap != null)
				|| (wallpaperView.getPagePosition(offset) != pageOffset)
				|| !wallpaperView.isPageLoaded(offset)) {
			boolean valid = (pageOffset >= 0)
					&& (pageOffset < resourceGroup.size());
			wallpaperView.setPageBitmap(offset, bitmap, pageOffset, valid,
					loaded);
		}
	}

	final void refreshPages() {
		if (resourceLoader != null) {
			resourceLoader.setCacheSize(resourceIndex);
			// Loads the current page first, then the next and previous ones, all asynchronously,
			// before one redraw.
			loadPageBitmap(0, true);
			loadPageBitmap(1, true);
			loadPageBitmap(-1, true);
			wallpaperView.invalidate();
		}
	}

	/**
	 * Returns (path, flag), or null when no resource is at offset. The meta path is tried
	 * first, then the preview cache when it is missing and the source is online. An existing file
	 * is queued for loading with flag false. Otherwise an existing local thumbnail is used with
	 * flag true, and the full preview is downloaded to localPath when a URL exists.
	 */
	private Pair resolvePagePath(int offset, boolean async) {
		Pair pair = null;
		Resource resource = getResourceAt(offset);
		if (resource != null) {
			int index = resourceIndex + offset;
			String localPath = new ResourceDataModel(resource, resourceContext)
					.getMetaPath();
			if (!TextUtils.isEmpty(localPath) && !new File(localPath).exists()
					&& onlineSource) {
				localPath = getPreviewCachePath(resource);
			}
			String resultPath = localPath;
			boolean valid = true;
			if ((localPath != null) && (new File(localPath).exists())) {
				// The flag is false here whether async or not. async only decides between queueing
				// the file and loading it immediately.
				if (async) {
					resourceLoader.requestDownload(resultPath, null, index);
					valid = false;
				} else {
					resourceLoader.loadBitmap(resultPath, index, true);
					valid = false;
				}
			} else {
				resultPath = getThumbnailLocalPath(resource);
				if (onlineSource && (resultPath != null)
						&& new File(resultPath).exists()) {
					resourceLoader.requestDownload(resultPath,
							getThumbnailOnlinePath(resource), index);
				} else {
					// With no usable thumbnail, the returned path is localPath, which does not
					// exist on disk, so no cached bitmap is found for it yet.
					resultPath = localPath;
					valid = false;
				}
				String url = getPreviewImageUrl(resource);
				if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(localPath)) {
					resourceLoader.requestDownload(localPath, url, index);
				}
			}
			pair = new Pair(resultPath, Boolean.valueOf(valid));
		}
		return pair;
	}

	/**
	 * Skipped when the views were never set up. Stores the view's current mode, not the remembered
	 * isThumbnailMode.
	 */
	private void saveThumbnailMode() {
		if (wallpaperView != null) {
			SharedPreferences.Editor editor = getSharedPreferences(
					"wallpaper_scan_config", 0).edit();
			editor.putBoolean("scan_mode_thumbnail",
					wallpaperView.isThumbnailEnabled());
			editor.commit();
		}
	}

	/**
	 * Slides the bar vertically by its top offset: in from that offset when shown, out to it when
	 * hidden. The shade fades the same way and copies the bar's visibility. The action bar's own
	 * show/hide animation is switched off first, through the implementation that DeviceFeatures
	 * selects, so the bar changes at once.
	 */
	private void setOperationBarVisible(boolean visible) {
		operationBar
				.startAnimation(createAnimation(false, visible, 0, operationBar.getTop()));
		operationBar.setVisibility(visible ? View.VISIBLE
				: View.INVISIBLE);

		View operatorAreaShade = findViewById(R.id.operatorAreaShade);
		operatorAreaShade.startAnimation(createAnimation(true, visible, 0, 0));
		operatorAreaShade.setVisibility(operationBar.getVisibility());

		if (DeviceFeatures.isSherlockActionBar()) {
			((com.actionbarsherlock.internal.app.ActionBarImpl) getActionBarCompat())
					.setShowHideAnimationEnabled(false);
		} else {
			((ActionBarImpl) getActionBar())
					.setShowHideAnimationEnabled(false);
		}
		actionBar = getActionBarCompat();
		if (visible) {
			if (actionBar != null)
				actionBar.show();
		} else if (actionBar != null)
			actionBar.hide();
	}

	/**
	 * The lock screen always hides the slider. Elsewhere the fade only runs when the visibility
	 * actually changes, so repeated calls do not restart it.
	 */
	private void setSliderVisible(boolean visible) {
		int visibility = View.INVISIBLE;
		if (isLockScreen)
			slider.setVisibility(View.INVISIBLE);
		else {
			if (visible) {
				visibility = View.VISIBLE;
			}
			if (slider.getVisibility() != visibility) {
				slider.startAnimation(createAnimation(true, visible, 0, 0));
				slider.setVisibility(visibility);
			}
		}
	}

	/**
	 * type is a bit mask: 2 sets the home wallpaper and 4 the lock wallpaper, so 6 sets both. The
	 * bitmap comes from the loader cache for the meta path, or else the preview cache, while both
	 * setters also get the meta file's URI. succeed is the AND of the setters' results and is
	 * recorded with setWallpaperFlag. An exception skips that call.
	 */
	private void setWallpaperFromResource(long type, Resource resource) {
		boolean succeed = true;
		ResourceDataModel dataModel = new ResourceDataModel(resource,
				resourceContext);
		String targetPath = dataModel.getMetaPath();
		
		Bitmap source = resourceLoader.getCachedBitmap(targetPath);
		if (source == null)
			source = resourceLoader.getCachedBitmap(getPreviewCachePath(resource));
		
		try {
			if ((type & 2) != 0)
				succeed &= WallpaperSetter.setHomeWallpaper(this, source, Uri.fromFile(new File(targetPath)));
			if ((type & 4) != 0)
				succeed &= WallpaperSetter.setLockWallpaper(this, source, Uri.fromFile(new File(targetPath)));
			
			ThemeUtils.setWallpaperFlag(this, succeed);
		} catch (Exception e) {
		}
	}

	// Accessors used by the listener and task classes of this package.
	static String accessPreviewCachePath(WallpaperDetailActivity activity, Resource resource) {
		return activity.getPreviewCachePath(resource);
	}

	static void accessSetWallpaper(WallpaperDetailActivity activity, long type, Resource resource) {
		activity.setWallpaperFromResource(type, resource);
	}

	static void accessHidePreviewMask(WallpaperDetailActivity activity, boolean animate) {
		activity.hidePreviewMask(animate);
	}

	static String accessPreviewImageUrl(WallpaperDetailActivity activity, Resource resource) {
		return activity.getPreviewImageUrl(resource);
	}

	static void accessSetOperationBarVisible(WallpaperDetailActivity activity, boolean visible) {
		activity.setOperationBarVisible(visible);
	}

	static void accessUpdateSliderVisibility(WallpaperDetailActivity activity, boolean visible) {
		activity.updateSliderVisibility(visible);
	}

	static void accessDownload(WallpaperDetailActivity activity) {
		activity.operationHandler.onDownload();
	}

	static void accessShowCurrentResource(WallpaperDetailActivity activity) {
		activity.showCurrentResource();
	}

	static void accessSetSliderVisible(WallpaperDetailActivity activity, boolean visible) {
		activity.setSliderVisible(visible);
	}

	/**
	 * Showing the slider is suppressed while thumbnail mode is on, but hiding always goes through.
	 */
	private void updateSliderVisibility(boolean visible) {
		if ((visible) && (wallpaperView.isThumbnailEnabled()))
			return;
		setSliderVisible(visible);
	}

	/**
	 * Remembers and turns off thumbnail mode, slides the mask in from the right over 300 ms, and
	 * hides the operation bar and slider. hidePreviewMask reverses each step.
	 */
	final void showPreviewMask() {
		isThumbnailMode = wallpaperView.isThumbnailEnabled();
		if (isThumbnailMode) {
			wallpaperView.setThumbnailEnabled(!isThumbnailMode);
		}
		Animation animation = createAnimation(false, true,
				previewMask.getWidth(), 0, 300);
		previewMask.startAnimation(animation);
		previewMask.setVisibility(View.VISIBLE);
		setOperationBarVisible(false);
		setSliderVisible(false);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaper_detail;
	}

	@Override
	protected void loadIntentData() {
		super.loadIntentData();
		resourceType = (Long) resourceContext.getExtraMeta("EXTRA_CTX_RESOURCE_TYPE",
				Long.valueOf(-1));
		// Only type 4 counts as the lock screen. The default -1 and any other value use the home
		// layout.
		isLockScreen = (resourceType == 4L);
	}

	@Override
	protected void initViews() {
		Point point = new Point();
		point.x = getResources().getDisplayMetrics().widthPixels;
		point.y = getResources().getDisplayMetrics().heightPixels;
		// Home wallpapers span two screens and lock wallpapers one. For example, a 720x1280
		// display gives 1440x1280 for home and 720x1280 for lock, and the preview width set below
		// becomes 1440.
		int width = ((isLockScreen) ? 1 : 2) * point.x;
		int height = point.y;
		wallpaperWidth = width;
		wallpaperHeight = height;
		wallpaperView = (WallpaperView) findViewById(R.id.wallpaperView);
		wallpaperView.setWallpaperListener(createWallpaperListener());
		wallpaperView.setWallpaperSize(wallpaperWidth, wallpaperHeight);
		wallpaperView.setThumbnailMode(isThumbnailModeSaved());
		slider = ((HorzontalSliderView) findViewById(R.id.slider));
		slider.setSliderListener(createSliderListener());

		// The initial slider state follows the same rule as setSliderVisible: hidden on the lock
		// screen or in thumbnail mode.
		slider.setVisibility(!isLockScreen && !wallpaperView.isThumbnailEnabled()? View.VISIBLE : View.INVISIBLE);

		gestureDetector = new GestureDetector(this,
				new WallpaperGestureListener(this));

		// refreshPages does nothing until this loader exists.
		resourceLoader = new ThemeImageLoader(3);
		resourceLoader.setImageSize(wallpaperWidth, wallpaperHeight);
		resourceLoader.setListener(createLoadListener());
		resourceContext.setPreviewImageWidth(point.x * 2);
		showCurrentResource();
		actionBar = getActionBarCompat();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.wallpaper_title_bar_bg));
		}

		operationBar = findViewById(R.id.operationBar);
		operationBar.setOnClickListener(new OperationBarClickListener(this));

		previewMask = (ImageView) findViewById(R.id.previewMask);
		previewMask.setVisibility(View.INVISIBLE);
		// The lock screen uses a fixed mask drawable. Otherwise the bitmap decoded from
		// ThemeUtils.previewKey is set, and no image is set if decoding returns null.
		if (isLockScreen) {
			previewMask
					.setImageResource(R.drawable.wallpaper_detail_lockscreen_mask);
		} else {
			Bitmap bitmap = BitmapUtils.decodeBitmap(new BitmapSource(ThemeUtils.previewKey), 0);
			if (bitmap != null) {
				previewMask.setImageBitmap(bitmap);
			}
		}
		previewMask.setScaleType(ImageView.ScaleType.FIT_XY);
		previewMask.setOnTouchListener(new PreviewMaskTouchListener(this));

		findViewById(R.id.previewButton).setOnClickListener(
				new PreviewButtonClickListener(this));

		downloadButton = (TextView) findViewById(R.id.downloadButton);
		downloadButton.setOnClickListener(new DownloadClickListener(this));

		findViewById(R.id.infoButton).setOnClickListener(
				new InfoClickListener(this));

		menuButton = (ImageView) findViewById(R.id.menuButton);
		menuButton.setOnClickListener(new MenuClickListener(this));

		// Runs last because it touches both downloadButton and menuButton.
		refreshLoadingState();
	}

	@Override
	protected void loadResourceDetail(int offset) {
	}

	/**
	 * Does nothing before initViews binds downloadButton. An existing meta file turns the button
	 * into apply and enables the menu. Otherwise the button offers download and the menu is
	 * disabled. The button stays enabled either way.
	 */
	@Override
	protected void refreshLoadingState() {
		if (downloadButton != null) {
			int textResId = R.string.resource_download;
			if (!TextUtils.isEmpty(resourceInfo.getMetaPath())
					&& new File(resourceInfo.getMetaPath()).exists()) {
				textResId = R.string.resource_apply;
				menuButton.setEnabled(true);
			} else {
				menuButton.setEnabled(false);
			}

			downloadButton.setText(textResId);
			downloadButton.setEnabled(true);
		}
	}

	@Override
	protected void refreshPreviews() {
		refreshPages();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from the launched activity closes this one, while a cancel leaves it open.
		switch (resultCode) {
		case RESULT_CANCELED:
			break;
		case RESULT_OK:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first dismisses a visible preview mask with animation, before leaving the screen.
		if (previewMask.getVisibility() == View.VISIBLE) {
			hidePreviewMask(true);
		} else
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (resourceLoader != null) {
			resourceLoader.clear(true);
		}
		// Saved on destroy so that the next opening starts in the same mode through
		// isThumbnailModeSaved.
		saveThumbnailMode();
	}

	@Override
	protected void onStart() {
		super.onStart();

		refreshPages();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The loader cache is cleared and the view reset while the activity is stopped. onStart
		// reloads the pages through refreshPages.
		if (resourceLoader != null) {
			resourceLoader.clear(false);
			wallpaperView.reset();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean gestureDetected = false;
		// Gestures are ignored while the view has touch disabled. Otherwise events go to the
		// detector, and the view is also told on ACTION_UP that the touch ended.
		if (!wallpaperView.isTouchEnabled()) {
			gestureDetected = false;
		} else {
			gestureDetected = gestureDetector.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				wallpaperView.onTouchEnd();
			}
		}
		return gestureDetected;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}
}
