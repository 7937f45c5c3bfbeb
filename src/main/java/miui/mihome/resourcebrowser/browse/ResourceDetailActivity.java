/*
 * Shows one resource from a list of groups as a horizontal pager of preview images, led by an info
 * panel for some resource formats, with an operation bar below. onCreate resolves the shared
 * config, context and controller. loadIntentData then picks the group and index, or wraps a single
 * external resource from a VIEW intent, and initViews and showCurrentResource build the screen.
 * showCurrentResource starts a detail task, refreshes the loading state, binds the info panel and
 * rebuilds the previews, and showNext and showPrevious move the index and may request another
 * page. previewEntries is kept index-aligned with previewScreen's screens, with a null entry
 * standing for the info panel; fullscreen mode removes that pair and exiting puts it back.
 */
package miui.mihome.resourcebrowser.browse;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.actionbarsherlock.internal.nineoldandroids.animation.PropertyValuesHolder;
import com.android.internal.app.ActionBarImpl;
import com.android.launcher2.DeviceUtils;
import com.miui.home.R;
import com.miui.home.util.DeviceFeatures;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import miui.mihome.task.DownloadTask;
import miui.mihome.resourcebrowser.ResourceBrowserConfig;
import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.controller.ResourceController;
import miui.mihome.resourcebrowser.controller.online.OnlineResourceCallback;
import miui.mihome.resourcebrowser.model.PathEntry;
import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.model.ResourceDataModel;
import miui.mihome.resourcebrowser.model.ResourceStatusHolder;
import miui.mihome.resourcebrowser.util.ImageLoader;
import miui.resourcebrowser.util.ResourceHelper;
import miui.mihome.resourcebrowser.util.ResourceImportHandler;
import miui.mihome.resourcebrowser.util.ResourceUiUtils;
import miui.resourcebrowser.view.ResourceOperationHandler;
import miui.resourcebrowser.view.ResourceOperationView;
import miui.mihome.resourcebrowser.view.ResourceScreenView;
import miui.mihome.resourcebrowser.view.ResourceViewCallback;
import miui.mihome.resourcebrowser.widget.DataGroup;

public class ResourceDetailActivity extends ResourceBaseActivity implements OnlineResourceCallback, ResourceViewCallback {
    /**
     * Bundle key for the current preview screen, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String PREVIEW_INDEX = "PREVIEW_INDEX";
    /**
     * isWithinPreloadRange accepts only distances below this, so only differences of 0 and ±1
     * pass.
     */
    private static final int PRELOAD_RANGE = 2;

    /**
     * Set together with hasPreviewBackground by setPreviewBackground; initPreviews then gives each
     * preview image this background plus padding.
     */
    private int previewBackgroundRes;
    private boolean hasPreviewBackground;
    /**
     * Screen shown after previews are rebuilt; restored from saved state, otherwise 0.
     */
    private int previewIndex;

    private int previewWidth;
    /**
     * 20dp converted to pixels in onCreate; at a density of 2.0 this is 40.
     */
    private int spacingPx;

    private ViewGroup.LayoutParams fullscreenParams;
    private ViewGroup.LayoutParams thumbnailParams;
    /**
     * Built in initViews with the computed preview width and full height; shared by normal-style
     * screens and the info panel.
     */
    private ViewGroup.LayoutParams previewLayoutParams;

    /**
     * Toggled by enterFullscreen and exitFullscreen; decides whether back plays the hide animation
     * or leaves.
     */
    private boolean fullscreen;
    protected ImageView coverView;
    ResourceScreenView previewScreen;
    protected FrameLayout infoLayout;
    protected boolean hasInfoPanel;

    ImageLoader previewLoader;
    /**
     * One PathEntry per preview screen, index-aligned with previewScreen; while the info panel is
     * shown, index 0 holds null for it.
     */
    List previewEntries; 
    /**
     * Every DownloadTask in this set is cancelled and the set emptied in onDestroy.
     */
    final Set runningTasks;

    protected ObjectAnimator showAnimator;
    protected ObjectAnimator hideAnimator;

    protected ResourceOperationView operationBar;
    protected ResourceOperationHandler operationHandler;
    protected ResourceImportHandler importHandler;

    public boolean onlineSource;
    protected int sourceType;

    protected ResourceBrowserConfig resourceApplication;
    protected ResourceContext resourceContext;
    public ResourceController controller;
    protected ResourceStatusHolder resourceStatus;

    protected int requestGroup;
    /**
     * Position of the shown resource inside resourceGroup, moved by showNext and showPrevious and
     * saved across recreation.
     */
    protected int resourceIndex;
    /**
     * True only when there is exactly one group holding one resource; it stops loadMoreIfNeeded
     * from paging.
     */
    protected boolean singleResource;

    protected List resourceGroups;
    public DataGroup resourceGroup;
    public Resource resource;
    public ResourceDataModel resourceInfo;

    /**
     * While true, loadMoreIfNeeded starts no further page request.
     */
    protected boolean loadingMore;
    public ActionBar actionBar;

    public ResourceDetailActivity() {
        previewEntries = new ArrayList();
        fullscreenParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        thumbnailParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        runningTasks = new HashSet();
        spacingPx = 0;
    }

    /**
     * Expects a ViewGroup whose first child is the preview ImageView; the 6/60 padding matches the
     * info panel, and a click goes to PreviewClickListener.
     */
    private void applyNormalStyle(View view) {
        view.setLayoutParams(previewLayoutParams);
        view.setPadding(6, 0, 6, 60);
        view.setBackgroundResource(0);

        ImageView iv = (ImageView)((ViewGroup)view).getChildAt(0);
        iv.setAdjustViewBounds(true);
        iv.setOnClickListener(new PreviewClickListener(this));
    }

    /**
     * Entry 0 must be non-null here, which holds only after enterFullscreen removed the info
     * panel's null entry; otherwise a diagnostic is shown and the activity is recreated.
     */
    private void applyFullscreenStyle(View view) {
        if (view != infoLayout && previewEntries.get(0) != null) {
            view.setLayoutParams(fullscreenParams);
            view.setPadding(0, 0, 0, 0);
            view.setBackgroundColor(Color.BLACK);

            ImageView iv = (ImageView)((ViewGroup)view).getChildAt(0);
            iv.setAdjustViewBounds(false);
            iv.setOnClickListener(new FullscreenClickListener(this));
        } else {
            ResourceUiUtils.show(this, "Wrong fullscreen state: mInfo enter fullscreen: " + (view == infoLayout)+
                                       " mPreviewEntry first entry is null: " + (previewEntries.get(0) == null));
            recreate();
        }
    }

    /**
     * Wrapping in a FrameLayout gives both style methods a parent whose child 0 is the image.
     */
    private void addPreviewView(ImageView iv) {
        FrameLayout layout = new FrameLayout(this);
        layout.addView(iv);
        applyNormalStyle(layout);
        previewScreen.addView(layout, previewLayoutParams);
    }

    /**
     * Compares the index with the loader's cache count: with a count of 3, index 4 gives a
     * distance of 1 and passes, while index 5 gives 2 and fails.
     */
    final boolean isWithinPreloadRange(int index) {
        return (Math.abs(index - previewLoader.getCacheCount()) < PRELOAD_RANGE);
    }

    /**
     * Loads the screen at id and its two neighbours and resets every other preview screen to the
     * placeholder, so at most three bitmaps are shown. Screen 0 is skipped when it is the info
     * panel. With an info panel, six screens and id 3, screens 2 to 4 load and screens 1 and 5 get
     * the placeholder.
     */
    final void updatePreviewWindow(int id) {
        previewLoader.setCacheSize(id);
        loadPreviewBitmap(id );
        loadPreviewBitmap(id + 1 );
        loadPreviewBitmap(id - 1 );
        int firstPreview = (previewScreen.getScreen(0) == infoLayout ? 1 : 0);
        for (int i = firstPreview; i < previewScreen.getScreenCount(); i++) {
            if (i != id && i != id + 1 && i != id - 1) {
                ((ImageView)((ViewGroup)previewScreen.getScreen(i)).getChildAt(0)).setImageResource(R.drawable.resource_preview_bg);
            }
        }
    }

    /**
     * Indexes out of range, such as id - 1 when id is 0, are ignored, as is the null info-panel
     * entry. Nothing loads while entries and screens disagree in count. A cached bitmap is set at
     * once; otherwise a download is requested carrying the index, so the result can be placed on
     * the right screen.
     */
    final void loadPreviewBitmap(int index) {

        if (index >= 0 && index < previewEntries.size()) {
            if (previewEntries.get(index) == null) return;
            if (!checkPreviewConsistency()) {
                return;
            }

            PathEntry pathEntry = (PathEntry)previewEntries.get(index);
            String localPath = pathEntry.getLocalPath();
            String onlinePath = pathEntry.getOnlinePath();
            Bitmap bitmap = previewLoader.getCachedBitmap(localPath);
            if (bitmap != null) {
                ((ImageView)((ViewGroup)previewScreen.getScreen(index)).getChildAt(0)).setImageBitmap(bitmap);
            } else {
                previewLoader.requestDownload(localPath, onlinePath, index);
            }
        }
    }

    /**
     * Linear search returning the first entry whose local path matches, skipping the null
     * info-panel entry; -1 when none matches.
     */
    final int indexOfLocalPath(String imgPath) {
        int i;
        for (i = 0; i < previewEntries.size(); i++) {
            PathEntry pathEntry = (PathEntry) previewEntries.get(i);
            if (pathEntry != null && TextUtils.equals(pathEntry.getLocalPath(), imgPath)) {
                break;
            }
        }

        if (i == previewEntries.size()) return -1;
        return i;
    }

    /**
     * Relies on previewScreen being empty, as refreshPreviews ensures, so the info panel and its
     * null entry go in first and screens and entries stay aligned.
     */
    private void initPreviews() {

        resetPreviewLoader();
        previewEntries.clear();
        List filePaths;

        // The result is ignored; the call only reports a mismatch.
        checkPreviewConsistency();

        if (hasInfoPanel) {
            previewScreen.addView(infoLayout, 0);
            previewEntries.add(0, null);
            if (previewIndex == 0) {
            }
        }

        filePaths = resource.getPreviews();

        // For a local source, built-in previews replace the resource's preview list, each wrapped
        // as a PathEntry with only a local path.
        if (!onlineSource && !resource.getBuildInPreviews().isEmpty()) {
            List buildInPaths = resource.getBuildInPreviews();
            filePaths = new ArrayList();
            for (int i = 0; i < buildInPaths.size(); i++) {
                PathEntry ft = new PathEntry();
                ft.setLocalPath((String) buildInPaths.get(i));
                filePaths.add(ft);
            }
        }

        // Still empty: fall back to built-in previews, or return with no screen added when there
        // are none.
        if (filePaths.size() == 0) {
            List buildInPaths = resource.getBuildInPreviews();
            if (buildInPaths == null) {
                return;
            }
            filePaths = new ArrayList();
            for (String file : (List<String>) buildInPaths) {
                filePaths.add(new PathEntry(file, null));
            }
        }

        long updatedTime = resource.getUpdatedTime();
        // At most 15 previews are shown; 20 paths give 15 screens.
        int count = Math.min(15, filePaths.size());
        for (int i = 0; i < count; i++) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
            iv.setImageResource(R.drawable.resource_preview_bg);
            iv.setLayoutParams(thumbnailParams);
            addPreviewView(iv);
            if (hasPreviewBackground) {
                iv.setBackgroundResource(previewBackgroundRes);
                int padding = (int)getResources().getDimension(R.dimen.resource_perview_font_padding);
                iv.setPadding(padding, padding, padding, padding);
            }
            PathEntry pathEntry = (PathEntry)filePaths.get(i);
            File file = new File(pathEntry.getLocalPath());
            // For online sources a cached preview file older than the resource's update time is
            // deleted so it is fetched again; File.lastModified returns 0 for a missing file.
            if (onlineSource && file.lastModified() < updatedTime) {
                file.delete();
            }

            previewEntries.add(pathEntry);
        }

        checkPreviewConsistency();
        // With no previews, a non-clickable empty-state image is added and no bitmap is loaded.
        if (count == 0) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
            iv.setImageResource(R.drawable.resource_preview_empty);
            iv.setLayoutParams(thumbnailParams);
            addPreviewView(iv);
            iv.setClickable(false);
        } else {
            updatePreviewWindow(previewIndex);
        }

    }

    /**
     * Clears the previous loader before replacing it and binds a PreviewLoadListener to this
     * activity.
     */
    private void resetPreviewLoader() {

        if (previewLoader != null){
            previewLoader.clear(true);
        }
        previewLoader = new ImageLoader(3);
        previewLoader.setListener(new PreviewLoadListener(this));

    }

    /**
     * True when entry and screen counts match; otherwise the counts are logged under the "Theme"
     * tag and shown to the user.
     */
    private boolean checkPreviewConsistency() {

        boolean status = previewEntries.size() == previewScreen.getScreenCount();

        if (!status) {
            String msg = "Fail to check previews consistence: " + previewEntries.size() + " vs " + previewScreen.getScreenCount();
            Log.i("Theme", msg);
            ResourceUiUtils.show(this, msg);
        }

        return status;
    }

    /**
     * Both animators drive coverView over 10 ms: hiding shrinks it from scale 1 to 0.7 while
     * fading to transparent, and showing does the reverse.
     */
    private void initAnimators() {
        PropertyValuesHolder hideScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.7f);
        PropertyValuesHolder hideScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.7f);
        PropertyValuesHolder hideAlpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
        hideAnimator = ObjectAnimator.ofPropertyValuesHolder(coverView, new PropertyValuesHolder[] {hideScaleX, hideScaleY, hideAlpha}).setDuration(10L);
        hideAnimator.addListener(new HideAnimationListener(this));

        PropertyValuesHolder showScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.7f, 1.0f);
        PropertyValuesHolder showScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.7f, 1.0f);
        PropertyValuesHolder showAlpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
        showAnimator = ObjectAnimator.ofPropertyValuesHolder(coverView, new PropertyValuesHolder[] {showScaleX, showScaleY, showAlpha}).setDuration(10L);
        showAnimator.addListener(new ShowAnimationListener(this));
    }

    /**
     * Reverses enterFullscreen: restyles the remaining screens, then reinserts the info panel and
     * its null entry at 0.
     */
    final void exitFullscreen() {

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().show();

        for(int i = 0; i < previewScreen.getScreenCount(); i++){
            applyNormalStyle(previewScreen.getScreen(i));
        }

        int cur = previewScreen.getCurrentScreenIndex();
        if (hasInfoPanel) {
            previewScreen.addView(infoLayout, 0);
            previewEntries.add(0, null);
            checkPreviewConsistency();
            // Shifts the current screen by one so the same image stays in view, e.g. fullscreen
            // screen 2 becomes screen 3.
            previewScreen.setCurrentScreen(cur + 1);
        }
        
        // Top padding equal to the action bar height puts the content below the bar again.
        if (actionBar != null) {
            ((LinearLayout)findViewById(R.id.childroot)).setPadding(0, getSupportActionBar().getHeight(), 0, 0);
        }

        operationBar.setVisibility(View.VISIBLE);
        // The page indicator appears only when there is more than one screen.
        previewScreen.setIndicatorVisibility(previewScreen.getScreenCount() > 1 ? View.VISIBLE : View.GONE);
        previewScreen.setBackgroundResource(0);
        previewScreen.setClickable(false);
        fullscreen = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.resource_detail;
    }

    /**
     * A VIEW intent wraps the external resource into a one-item group at group 0, index 0;
     * otherwise the shared list is used with indices from extras, defaulting to 0. Missing data
     * finishes the activity, so callers must check isFinishing. The import handler registered here
     * is unregistered in onDestroy.
     */
    protected void loadIntentData() {

        int single;
        Intent intent = getIntent();
        String action = intent.getAction();
        if (android.content.Intent.ACTION_VIEW.equals(action)) {
            Resource resource = getExternalResource();
            if (resource == null) {
                finish();
                return;
            }
            
            resourceGroups = new ArrayList();
            DataGroup group = new DataGroup();
            group.add(resource);
            resourceGroups.add(group);
            requestGroup = 0;
            resourceIndex = 0;

        } else {
            resourceGroups = resourceApplication.getResourceList();
            requestGroup = intent.getIntExtra("REQUEST_RES_GROUP", 0);
            resourceIndex = intent.getIntExtra("REQUEST_RES_INDEX", 0);
        }

        if (resourceGroups == null || resourceGroups.isEmpty()) {
            finish();
            return;
        }

        resourceGroup = (DataGroup) resourceGroups.get(requestGroup);
        if (resourceGroup == null || resourceGroup.isEmpty()) {
            finish();
            return;
        }

        // Defaults to 1; only type 2 counts as an online source.
        sourceType = intent.getIntExtra("REQUEST_SOURCE_TYPE", 1);
        onlineSource = (sourceType == 2);

        single = 1;
        if (resourceGroups.size() != 1 || resourceGroup.size() != 1) {
            single = 0;
        }

        singleResource = (single == 1);

        importHandler = createImportHandler();
        importHandler.register();

    }

    /**
     * Must run after loadIntentData and before showCurrentResource, since it builds the views and
     * layout parameters they use.
     */
    protected void initViews() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
        }

        coverView = (ImageView) findViewById(R.id.coverview);
        // coverView must be found first because both animators target it.
        initAnimators();

        previewScreen = (ResourceScreenView) findViewById(R.id.previews);
        previewScreen.setOverScrollRatio(0.2f);
        previewScreen.setOvershootTension(0.0f);
        previewScreen.setScreenTransitionType(2);
        previewScreen.setScreenChangeListener(new PreviewPageListener(this));

        android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, 0, 0, 30);
        previewScreen.setIndicatorLayoutParams(layoutParams);
        Point size = new Point();

        size.x = getResources().getDisplayMetrics().widthPixels;
        // The preview width derived from the screen width sets each screen's width and is passed
        // to the resource context.
        previewWidth = ResourceHelper.getPreviewWidth(size.x);

        resourceContext.setPreviewImageWidth(previewWidth);
        previewLayoutParams = new ViewGroup.LayoutParams(previewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        // Only resource formats 1 and 4 get an info panel.
        hasInfoPanel = resourceContext.getResourceFormat() == 1 || resourceContext.getResourceFormat() == 4;

        if (hasInfoPanel) {
            View infoView = getLayoutInflater().inflate(R.layout.resource_detail_info, null);
            infoLayout = new FrameLayout(this);
            infoLayout.setPadding(6, 0, 6, 60);
            infoLayout.addView(infoView, thumbnailParams);
            infoLayout.setLayoutParams(previewLayoutParams);
        }

        operationBar = (ResourceOperationView) findViewById(R.id.operationBar);
        operationBar.setViewCallback(this);
        operationHandler = createOperationHandler(operationBar);
        // The controller was set up in onCreate before this runs.
        operationHandler.setResourceController(controller);
        setOperationHandler(operationHandler);

    }


    /**
     * Screens are removed first so initPreviews rebuilds entries and screens from empty and in
     * step.
     */
    protected void refreshPreviews() {
        previewScreen.removeAllScreens();
        initPreviews();
        previewScreen.setIndicatorVisibility(previewScreen.getScreenCount() > 1 ? View.VISIBLE : View.GONE);
        previewScreen.setCurrentScreen(previewIndex);
    }

    /**
     * For online sources the content stays hidden behind the loading view until isInfoReady; local
     * sources leave visibility unchanged.
     */
    protected void refreshLoadingState() {
        operationHandler.setResource(resource);

        if (onlineSource) {
            if (isInfoReady()) {
                findViewById(R.id.loading_detail).setVisibility(View.GONE);
                findViewById(R.id.childroot).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.loading_detail).setVisibility(View.VISIBLE);
                findViewById(R.id.childroot).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDownloadStart() {

    }

    @Override
    public void onDownloadProgress() {

    }

    @Override
    public void onDownloadPause() {
        
    }

    @Override
    public void onDownloadCancel() {
        
    }

    @Override
    public void onDownloadComplete() {
        
    }

    /**
     * Acts only on a locally present resource: deletes the index file named by its hash and the
     * downloaded file, then removes it from the local data manager behind a non-cancelable
     * spinner.
     */
    @Override
    public void deleteResource() {
        if (resourceStatus.getStatus().isLocal()) {
            String downloadPath = resource.getDownloadPath();
            if (!TextUtils.isEmpty(downloadPath)) {
                new File(resourceContext.getIndexFolder() + resource.getHash()).delete();
                new File(downloadPath).delete();
            }

            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(getString(R.string.delete_resource));
            dialog.setCancelable(false);
            dialog.show();

            controller.getLocalDataManager().removeResource(resource);

            dialog.dismiss();
            resourceStatus.getStatus().setLocal(false);
            resourceStatus.getStatus().setOld(false);
            // Browsing locally: the resource leaves the group, its online counterpart found by
            // local id loses its local properties, and the activity closes. Browsing online: this
            // resource loses its local properties and stays shown.
            if (!onlineSource) {
                resourceGroup.remove(resource);
                Resource localResource = controller.getOnlineDataManager().getResourceByLocalId(resource.getLocalId());
                if (localResource != null) {
                    localResource.clearLocalProperties();
                }
                finish();
            } else {
                resource.clearLocalProperties();
            }
        }
    }

    @Override
    public void onDownloadError() {
        
    }

    protected ResourceController createController(ResourceContext resourceContext) {
        return new ResourceController(resourceContext);
    }

    protected ResourceOperationHandler createOperationHandler(ResourceOperationView resourceOperationView) {
        return new ResourceOperationHandler(this, resourceContext, resourceOperationView);
    }

    protected void setPreviewBackground(int resId) {
        hasPreviewBackground = true;
        previewBackgroundRes = resId;
    }

    /**
     * The value passed in is used as an offset and as part of the task id; loadMoreIfNeeded passes
     * the current count, so 30 resources give offset 30 and id downloadList-30.
     */
    protected void loadMoreResources(int page) {
        LoadPageTask task = new LoadPageTask(this);
        task.setOffset(page);
        task.setId("downloadList-" + page);
        task.execute(new Integer[]{page});
    }

    protected ResourceContext initResourceContext(ResourceContext resourceContext) {
        return ResourceHelper.buildResourceContext(resourceContext, getIntent(), this);
    }


    /**
     * Starts a detail task for the resource at this index, recording the index as the request id.
     */
    protected void loadResourceDetail(int resourceId) {
        Resource resource = (Resource) resourceGroup.get(resourceId);
        ResourceDetailTask task = new ResourceDetailTask(this);
        task.setRequestId(resourceId);
        task.setId("downloadDetail-" + resourceId);
        task.execute(new Resource[]{resource});
    }
    
    protected Resource getExternalResource() {
        return (Resource) getIntent().getSerializableExtra("REQUEST_EXTERNAL_RESOURCE");
    }

    /**
     * The title is set whenever there is an action bar; the remaining fields are filled only when
     * an info panel exists and the info is ready.
     */
    protected void bindResourceInfo() {
        
        if (actionBar != null) {
            actionBar.setTitle(resource.getTitle());
        }
            
            if (!hasInfoPanel || !isInfoReady()) return;
            String author = resource.getAuthor();
            ((TextView) infoLayout.findViewById(R.id.resourceauthor)).setText(author);
            
            String designer = resource.getDesigner();
            ((TextView) infoLayout.findViewById(R.id.resourcedesigner)).setText(designer);
            // An update time of 0 or less leaves the date field empty.
            String modifiedTime = resource.getUpdatedTime() > 0L ? DateFormat.getDateInstance().format(new Date(resource.getUpdatedTime()))
            		: null;
            ((TextView) infoLayout.findViewById(R.id.resourcemodifiedtime)).setText(modifiedTime);
            String version = resource.getVersion();
            ((TextView) infoLayout.findViewById(R.id.resourceversion)).setText(version);

            String size = "";
            // Any failure formatting the size leaves an empty string.
            try {
                size = ResourceHelper.formatFileSize(resource.getSize());
            } catch (Exception e) {
                size = "";
            }
            ((TextView) infoLayout.findViewById(R.id.resourcesize)).setText(size);
            String downloadCount = String.valueOf(resource.getDownloadCount());
            TextView downloadCountView = (TextView) infoLayout.findViewById(R.id.resourcedownload);
            downloadCountView.setText(downloadCount);
            ((View) downloadCountView.getParent()).setVisibility(android.view.View.GONE);
            TextView summaryView = (TextView) infoLayout.findViewById(R.id.resourcesummary);
            String summary = resource.getDescription();
            summaryView.setText(summary);
            // The first match of the link pattern becomes a clickable anchor; the text before and
            // after it is also parsed as HTML by Html.fromHtml.
            if (!TextUtils.isEmpty(summary)) {
                Matcher matcher = Pattern.compile("http://www\\.themestore\\.example/[A-Z,a-z,0-9,\\p{Punct},\\+]+\\.html").matcher(summary);
                if (matcher.find()) {
                    String prefix = summary.substring(0, matcher.start());
                    String linkSummary = "<a href=\"" + matcher.group() + "\">" + matcher.group() + "</a>";
                    summaryView.setText(Html.fromHtml(prefix + linkSummary + summary.substring(matcher.end(), summary.length())));
                    summaryView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
    }

    protected ResourceImportHandler createImportHandler() {
        return ResourceImportHandler.getInstance(resourceContext);
    }

    /**
     * With 30 resources, index 25 or higher triggers a load at offset 30, but only for online,
     * multi-resource browsing when no load is already running.
     */
    protected void loadMoreIfNeeded() {
        int resourceCount = resourceGroup.size();
        if (resourceIndex >= resourceCount - 5 && !loadingMore && onlineSource && !singleResource) {
        	// Try to load next page list
            loadMoreResources(resourceCount);
        }
    }

    public void showPrevious() {
        // No-op at the first resource.
        if (resourceIndex > 0) {
            resourceIndex--;
            showCurrentResource();
            loadMoreIfNeeded();
        }
    }

    public void showNext() {

        int resourceCount = resourceGroup.size();
        // No-op at the last loaded resource.
        if (resourceIndex < resourceCount - 1) {
            resourceIndex++;
            showCurrentResource();
            loadMoreIfNeeded();
        }
    }

    /**
     * Order matters: fresh model and status objects first, then the detail task, the loading state
     * (which hands the resource to the operation handler), the info panel and the preview rebuild.
     */
    protected void showCurrentResource() {
        if (resourceIndex < resourceGroup.size()) {
            resource = (Resource) resourceGroup.get(resourceIndex);
            resourceInfo = new ResourceDataModel(resource, resourceContext);
            resourceStatus = new ResourceStatusHolder(resource);
            loadResourceDetail(resourceIndex);
            refreshLoadingState();
            bindResourceInfo();
            refreshPreviews();
        }
    }

    /**
     * Local resources are always ready; online ones once their update time is positive.
     */
    protected boolean isInfoReady() {
        return !onlineSource || resource.getUpdatedTime() > 0L;
    }

    protected void playHideAnimation() {
        hideAnimator.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned data is passed on as this activity's result, and the activity closes.
        if (data != null) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back plays the hide animation instead of leaving.
        if (fullscreen) {
            playHideAnimation();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Window features must be requested before the content view is set, so they come before
     * super.onCreate.
     */
    @Override
    protected final void onCreate(Bundle bundle) {

        if (!DeviceUtils.isM040()) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        }
            super.onCreate(bundle);

            spacingPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20F, getResources().getDisplayMetrics());
            resourceApplication = ResourceBrowserConfig.getInstance();
            resourceContext = resourceApplication.getResourceContext();
            if (resourceContext == null) {
                resourceContext = initResourceContext(new ResourceContext());
            }
            // The controller is shared through the config; one is created and stored only when
            // none exists yet.
            controller = resourceApplication.getController();
            if (controller == null) {
                controller = createController(resourceContext);
                resourceApplication.setController(controller);
            }
            if (resourceApplication.getApplicationContext() == null) {
                resourceApplication.setApplicationContext(getApplicationContext());
            }
            // Saved group and index are written back into the intent so loadIntentData reads them
            // as it would on first launch.
            if (bundle != null) {
                previewIndex = bundle.getInt(PREVIEW_INDEX);
                if (bundle.containsKey("REQUEST_RES_GROUP")) {
                    getIntent().putExtra("REQUEST_RES_GROUP", bundle.getInt("REQUEST_RES_GROUP"));
                    getIntent().putExtra("REQUEST_RES_INDEX", bundle.getInt("REQUEST_RES_INDEX"));
                }
            }
            loadIntentData();
            if (isFinishing()) {
                return;
            } else {
                initViews();
                showCurrentResource();
                return;
            }
    }

    @Override
    protected void onDestroy() {
        // Releases cached bitmaps, cancels running tasks with interruption and unregisters the
        // import handler.
        if (previewLoader != null) {
            previewLoader.clear(true);
        }
        for (Iterator iterator = runningTasks.iterator(); iterator.hasNext();) {
			DownloadTask task = (DownloadTask) iterator.next();
			task.cancel(true);
		}
        runningTasks.clear();
        if (importHandler != null) {
            importHandler.unregister();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (previewScreen != null) {
            previewScreen.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (operationHandler != null) {
            operationHandler.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        if (previewScreen != null) {
            // This is a screen index and counts the info panel when it is shown.
            bundle.putInt(PREVIEW_INDEX, previewScreen.getCurrentScreenIndex());
        }
        bundle.putInt("REQUEST_RES_GROUP", requestGroup);
        bundle.putInt("REQUEST_RES_INDEX", resourceIndex);
        super.onSaveInstanceState(bundle);
    }

    final void focusPreviews() {
        previewScreen.requestFocus();
        previewScreen.setClickable(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && actionBar != null && !fullscreen && DeviceFeatures.needsActionBarPadding()) {
            ((LinearLayout)findViewById(R.id.childroot)).setPadding(0, getSupportActionBar().getHeight(), 0, 0);
        }
    }

    /**
     * Show/hide animation is disabled so the bar disappears at once; which action bar type is cast
     * depends on DeviceFeatures.usesSherlockActionBar.
     */
    final void hideActionBar() {
        if (actionBar != null) {
            ((LinearLayout)findViewById(R.id.childroot)).setPadding(0, getSupportActionBar().getHeight(), 0, 0);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (DeviceFeatures.usesSherlockActionBar()) {
            ((com.actionbarsherlock.internal.app.ActionBarImpl) getSupportActionBar()).setShowHideAnimationEnabled(false);
        } else {
            ((ActionBarImpl) (Object) getActionBar()).setShowHideAnimationEnabled(false);
        }
        getSupportActionBar().hide();
        previewScreen.setClickable(false);
    }

    /**
     * The info panel and its null entry are removed first, because applyFullscreenStyle rejects
     * entry 0 being null.
     */
    final void enterFullscreen() {

        int pos = previewScreen.getCurrentScreenIndex();
        if (hasInfoPanel) {
            previewScreen.removeScreen(0);
            previewEntries.remove(0);
            checkPreviewConsistency();
        }
        for(int i = 0; i < previewScreen.getScreenCount(); i++){
            applyFullscreenStyle(previewScreen.getScreen(i));
        }

        if (hasInfoPanel) {
            // Moves back one screen so the same image stays in view, e.g. screen 3 becomes 2.
            previewScreen.setCurrentScreen(pos - 1);
        }

        if (actionBar != null) {
            ((LinearLayout)findViewById(R.id.childroot)).setPadding(0, 0, 0, 0);
        }
        operationBar.setVisibility(View.GONE);
        previewScreen.setIndicatorVisibility(View.GONE);
        previewScreen.setBackgroundColor(Color.BLACK);
        previewScreen.requestFocus();
        previewScreen.setClickable(true);
        fullscreen = true;

    }

    /**
     * Not started when the current screen is the info panel, so fullscreen is never entered from
     * it.
     */
    final void playShowAnimation() {
        if (previewScreen.getCurrentScreenIndex() != 0 || !hasInfoPanel) {
            showAnimator.start();
        }
    }

}
