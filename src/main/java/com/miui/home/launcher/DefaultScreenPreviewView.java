/*
 * Shows one clickable thumbnail per workspace screen in a scrolling grid so the user can pick the
 * default home screen. Sizes are read from resources once inflation finishes. setResource must
 * supply the Workspace before onShow(true), which builds the items from the workspace's screens;
 * onShow(false) removes them. A click writes the chosen screen id back to the workspace and
 * DeviceConfig, then updateBorderLine repaints every thumbnail's background. Wallpaper color
 * changes are forwarded to the action bar and the grid children.
 */
package com.miui.home.launcher;

import com.miui.home.common.utils.WallpaperUtils;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.res.ResourcesCompat;

import com.miui.home.R;
import com.miui.home.launcher.anim.BackgroundType;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.view.FixedChildSizeGridView;
import com.miui.home.launcher.view.LauncherActionBar;

import java.util.function.Supplier;

public class DefaultScreenPreviewView extends LinearLayout implements WallpaperColorChangedListener {
    private boolean mIsShowing;
    private Workspace mWorkspace;
    private FixedChildSizeGridView mPreviewContainer;
    private int mThumbnailHeight;
    private int mThumbnailWidth;
    private final LayoutInflater mInflater;
    private ScrollView mScrollView;

    private LauncherActionBar mDefaultScreenPreviewActionBar;
    private int mPreviewPaddingTop;
    private int mHomeIconLayoutHeight;

    public DefaultScreenPreviewView(Context context) {
        this(context, null);
    }

    public DefaultScreenPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultScreenPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mIsShowing = false;
        mThumbnailHeight = 0;
        mThumbnailWidth = 0;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Top padding equals the status bar height only when DeviceConfig reports that the
        // launcher needs room for the status bar and notch; otherwise it is zero. Start, end and
        // bottom padding are kept.
        setPadding(getPaddingStart(), DeviceConfig.doLauncherHavePaddingTopForStatusBarAndNotch()?
                Utilities.getStatusBarHeight(getContext()) : 0, getPaddingEnd(), getPaddingBottom());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before setPreviewSize runs, because that method adds this height to every grid
        // cell.
        mHomeIconLayoutHeight = getResources().getDimensionPixelSize(R.dimen.default_screen_preview_home_icon_layout_height);
        mPreviewContainer = findViewById(R.id.preview_container);
        mPreviewPaddingTop = getResources().getDimensionPixelSize(R.dimen.default_screen_preview_padding_top);
        mDefaultScreenPreviewActionBar = findViewById(R.id.default_screen_preview_actionBar);
        mDefaultScreenPreviewActionBar.setTitle(R.string.default_screen_preview_title);
        mScrollView = findViewById(R.id.default_screen_scroll_view);
        setPreviewSize();
    }

    /**
     * Large screens divide the width left after two outer margins, one gap and two paddings by
     * four; other screens skip the margins and divide by two. For example, width 1080, gap 40 and
     * padding 60 give (1080 - 40 - 120) / 2 = 460 px. The grid's column count comes from a
     * separate resource.
     */
    public void setPreviewSize() {
        int hSpace = getResources().getDimensionPixelSize(R.dimen.default_screen_preview_horizontal_space);
        int margin = getResources().getDimensionPixelSize(R.dimen.default_screen_preview_margin);
        int paddings = getResources().getDimensionPixelSize(R.dimen.default_screen_preview_padding);
        if (DeviceConfig.isLargeScreen(getContext())) {
            mThumbnailWidth = (DeviceConfig.getScreenWidth() - 2 * margin - hSpace - 2 * paddings) / 4;
        } else {
            mThumbnailWidth = (DeviceConfig.getScreenWidth() - hSpace - 2 * paddings) / 2;
        }
        // The cast truncates, so a width of 460 and a ratio of 1.5 give a height of 690.
        mThumbnailHeight = (int) (mThumbnailWidth * ResourcesCompat.getFloat(getResources(),
                R.dimen.default_screen_preview_thumbnail_height_ratio));
        mPreviewContainer.setColumnNum(getResources().getInteger(R.integer.default_screen_preview_column_num));
        // Each cell is taller than its thumbnail by the home icon row that sits below it.
        mPreviewContainer.setLayoutSize(mThumbnailWidth, mThumbnailHeight + mHomeIconLayoutHeight, hSpace, margin);
        mScrollView.setPadding(paddings, mPreviewPaddingTop, paddings, paddings);
    }

    /**
     * Hiding drops every item, so each show rebuilds them from the workspace's current screens and
     * scrolls back to the top.
     */
    public void onShow(boolean show) {
        if (show) {
            mScrollView.setScrollY(0);
            loadPreviewContainer();
        } else {
            mPreviewContainer.removeAllViews();
        }
    }

    /**
     * Needs setResource to have been called first. updateBorderLine finds items by screen index,
     * so items must be added in screen order.
     */
    public void loadPreviewContainer() {
        for (int i = 0; i < mWorkspace.getScreenCount(); i++) {
            insertConvertView(mWorkspace.getCellScreen(i), i);
        }
        updateBorderLine();
    }

    /**
     * Returns null and adds nothing when the screen is null. Otherwise the item is tagged with the
     * screen id, which the click handler reads back.
     */
    private View insertConvertView(CellScreen cellScreen, int screenIndex) {
        if (cellScreen == null) {
            return null;
        }

        final long screenId = cellScreen.getCellLayout().getScreenId();
        final View convertView = mInflater.inflate(R.layout.default_screen_preview_item, null);

        convertView.setTag(screenId);
        convertView.setOnClickListener(THUMBNAIL_CLICK_HANDLER);

        ThumbnailContainer container = convertView.findViewById(R.id.thumbnail);
        container.setCellLayoutThumbnail(cellScreen, mThumbnailWidth, mThumbnailHeight, convertView);

        ImageView previewIconLayout = convertView.findViewById(R.id.home_icon);
        ViewGroup.LayoutParams lp = previewIconLayout.getLayoutParams();
        // Keeps the home icon row as wide as the thumbnail above it.
        lp.width = mThumbnailWidth;
        previewIconLayout.setLayoutParams(lp);
        // The description uses a 1-based number, so screen index 0 is read out as screen 1.
        container.setContentDescription(getResources().getString(R.string.default_screen_preview_screen_description, screenIndex + 1));
        convertView.setContentDescription(getResources().getString(R.string.default_screen_preview_screen_description, screenIndex + 1));
        mPreviewContainer.addView(convertView);
        if (screenIndex == 0) {
            // move TalkBack focus to the first preview container
            Utilities.useViewToPost(new Runnable() {
                @Override
                public void run() {
                    Utilities.focusTalkBackToView(convertView);
                }
            });
        }
        return convertView;
    }

    /**
     * On a folded large screen, screens form pairs (0,1), (2,3) and so on. The partner of an even
     * index is the next screen, unless that even index is the last one; then, like an odd index,
     * its partner is the previous screen. With five screens and default 4, the partner is 3.
     * Elsewhere the partner equals the default, so only one item is highlighted.
     */
    private void updateBorderLine() {
        //update white line on default screen and affiliated screen
        int defaultScreenIndex = mWorkspace.getFoldDefaultScreenId();
        int supplementFoldDefaultScreenId;
        if (Application.getInstance().isInFoldLargeScreen()) {
            if (defaultScreenIndex % 2 == 0 && defaultScreenIndex == (mWorkspace.getScreenCount()-1)) {
                supplementFoldDefaultScreenId = defaultScreenIndex - 1;
            } else if (defaultScreenIndex % 2 == 0) {
                supplementFoldDefaultScreenId = defaultScreenIndex + 1;
            } else {
                supplementFoldDefaultScreenId = defaultScreenIndex - 1;
            }
        } else {
            supplementFoldDefaultScreenId = defaultScreenIndex;
        }

        handleContainer(defaultScreenIndex, BackgroundType.DEFAULT);
        if (Application.getInstance().isInFoldLargeScreen()) {
            handleContainer(supplementFoldDefaultScreenId, BackgroundType.FOLD_AFFILIATED);
        }
        //update other screen
        for (int i = 0; i < mPreviewContainer.getChildCount(); i++) {
            // Each other item is reset to NORMAL, which clears the highlight left by an earlier
            // choice.
            if (i != defaultScreenIndex && i!= supplementFoldDefaultScreenId) {
                handleContainer(i, BackgroundType.NORMAL);
            }
        }
        mPreviewContainer.invalidate();
    }

    /**
     * Assumes every grid child is a ThumbnailContainerBorder and that the index is within the
     * child count.
     */
    private void handleContainer(int index, BackgroundType backgroundType) {
        ThumbnailContainerBorder defaultContainerBorder = (ThumbnailContainerBorder)
                mPreviewContainer.getChildAt(index);
        defaultContainerBorder.getThumbnailContainer().setIsCurrentScreen(backgroundType);
    }

    /**
     * Determines whether the default screen preview is showing or not.
     */
    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * Only stores the flag; onShow does not change it.
     */
    public void setIsShowing(boolean isShowing) {
        mIsShowing = isShowing;
    }


    public void setResource(Workspace workspace) {
        mWorkspace = workspace;
    }

    /**
     * Ignores views that are not DefaultScreenPreviewBorder. On a folded large screen, an even
     * clicked id is moved down by one for the current and default screen ids; for example, 4
     * becomes 3. The fold default id and the saved id keep the clicked id, and the highlights are
     * then redrawn.
     */
    private final View.OnClickListener THUMBNAIL_CLICK_HANDLER = new View.OnClickListener() {

        public void onClick(View v) {
            if (v instanceof DefaultScreenPreviewBorder) {
                final Long screenId = (Long)v.getTag();
                final int screenIndex = mWorkspace.getScreenIndexById(screenId);
                Utilities.announceForAccessibility(new Supplier<String>() {
                    @Override
                    public String get() {
                        // The announced number is the 1-based position of the clicked screen.
                        return getResources().getString(R.string.announce_for_set_default_screen, screenIndex + 1);
                    }
                });
                if (Application.getInstance().isInFoldLargeScreen() && (screenId % 2) == 0) {
                    mWorkspace.setCurrentScreenById(screenId - 1);
                    mWorkspace.setDefaultScreenId(screenId - 1);
                } else {
                    mWorkspace.setCurrentScreenById(screenId);
                    mWorkspace.setDefaultScreenId(screenId);
                }
                // The raw clicked id is stored here, and updateBorderLine reads it back as an
                // index.
                mWorkspace.setFoldDefaultScreenId(screenId);
                DeviceConfig.saveCurrentDefaultScreenId(screenId);
                updateBorderLine();
            }
        }
    };

    /**
     * Wallpaper color changes restyle both the title bar and every thumbnail item.
     */
    @Override
    public void onWallpaperColorChanged() {
        mDefaultScreenPreviewActionBar.onWallpaperColorChanged();
        WallpaperUtils.varyViewGroupByWallpaper(mPreviewContainer);
    }
}
