/*
 * Shows a row of color swatch buttons for the all-apps list and filters the list by the chosen
 * color, with a circular reveal as feedback. When inflation finishes, onFinishInflate reads the
 * feature settings and builds the color table. init must hand over the all-apps container before
 * any click, because the click handlers reach the category container and the search bar controller
 * through it. setupColorFilterView builds one button per color type, and each click goes through
 * selectColor or resetRadioGroup to filter AlphabeticalAppsList. playRevealAnim then starts a
 * RevealDrawable, which dispatchDraw paints frame by frame while its listener grows the list's
 * outline. mSelectedColorType, where 0 means all apps, is shared by the click handlers,
 * isFilteringAppsWithColor and the filtering code.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.ViewUtils;
import com.miui.home.launcher.allapps.AllAppsCategoryContainer;
import com.miui.home.launcher.allapps.AllAppsGridAdapter;
import com.miui.home.launcher.allapps.AllAppsRecyclerView;
import com.miui.home.launcher.allapps.AlphabeticalAppsList;
import com.miui.home.launcher.allapps.BaseAllAppsContainerView;
import com.miui.home.launcher.allapps.anim.RevealDrawable;
import com.miui.home.launcher.allapps.anim.RevealOutlineProvider;
import com.miui.home.launcher.allapps.search.AllAppsSearchBarController;
import com.miui.home.launcher.allapps.settings.AllAppsSettingHelper;
import com.miui.home.launcher.graphics.IconPalette;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.ColorFilterClickEvent;

import java.lang.ref.WeakReference;
import java.util.TreeSet;

public class ColorFilterContainerView extends RelativeLayout {
    private BaseLauncher mLauncher;
    private BaseAllAppsContainerView mAllAppsContainerView;
    private AllAppsCategoryContainer mCategoryContainer;
    private RadioGroup mColorFilterGroup;
    private View mColorFilterSearchBarIcon;
    /**
     * Both flags are read from AllAppsSettingHelper once at inflate time and can later be changed
     * only through the two setters at the end of the class.
     */
    private boolean isColorFilterEnabled;
    private boolean isColorFilterAnimOpen;
    private AllAppsSearchBarController mSearchBarController;
    /**
     * Screen diagonal in pixels, so a reveal circle of this radius covers the whole screen from
     * any starting point.
     */
    private int mRevealAnimRadius;
    private RevealDrawable mRevealDrawable;
    /**
     * Maps each color type to its name and color resource; null until setUp runs, and it stays
     * null if the name array does not have seven entries.
     */
    private SparseArray<AllAppsColorBean> mColorMap;
    /**
     * 0 means no color filter (all apps); any other value is a color type used as a button id.
     */
    private int mSelectedColorType = 0;

    public ColorFilterContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorFilterContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attaches the layout to this view itself, so the findViewById calls below find its
        // children directly.
        LayoutInflater.from(context).inflate(R.layout.color_filter_view, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLauncher = BaseLauncher.getLauncher(this);
        isColorFilterEnabled = AllAppsSettingHelper.getInstance().isColorSearchEnabled();
        isColorFilterAnimOpen = AllAppsSettingHelper.getInstance().isColorAnimEnabled();
        // Example: a 1080x2400 screen gives sqrt(1166400 + 5760000) = sqrt(6926400) ≈ 2631.8,
        // truncated to 2631.
        mRevealAnimRadius = (int) Math.sqrt(Math.pow(DeviceConfigs.getScreenWidth(), 2) + Math.pow(DeviceConfigs.getScreenHeight(), 2));
        setUp();
    }

    /**
     * Must run before setupColorFilterView, which returns early while mColorFilterGroup is null.
     * The search-bar icon swaps this row back to the search bar, stops any reveal, focuses the
     * search input and opens the keyboard.
     */
    public void setUpColorFilterContainerView() {
        mColorFilterGroup = findViewById(R.id.color_filter_group);
        mColorFilterSearchBarIcon = findViewById(R.id.color_filter_search_bar_icon);
        mColorFilterSearchBarIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swap is posted, so it runs after the focus and keyboard work below.
                changeSearchBarState(false);
                if (mRevealDrawable != null && mRevealDrawable.isAnimating()) {
                    mRevealDrawable.cancel();
                }
                // Fetched on each click from the container given to init, so init must have been
                // called first.
                mSearchBarController = mAllAppsContainerView.getSearchBarController();
                mSearchBarController.onFocusChange(mColorFilterGroup, true);
                View input = mSearchBarController.getInput();
                // The input is made focusable before requestFocus because requestFocus does
                // nothing on a view that cannot take focus.
                input.setFocusable(true);
                input.setFocusableInTouchMode(true);
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) mLauncher.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, 0);
            }
        });

        setTag(R.id.search_bar_show_color_filter, false);
    }

    /**
     * True only when the feature is on and a color other than 0 is selected.
     */
    public boolean isFilteringAppsWithColor() {
        return isColorFilterEnabled && getSelectedColorType() != 0;
    }

    /**
     * Returns true when the list content is shorter than the list (range 800, height 1200) or when
     * the list sits at its top (offset 0); it returns false once scrolled (range 3000, offset
     * 250).
     */
    public boolean shouldContainerScroll(MotionEvent ev) {
        RecyclerView rv = mCategoryContainer.getAllAppsRecyclerView();
        final float x = ev.getX();
        final float y = ev.getY();
        int scrollY = ((AllAppsRecyclerView) rv).getCurrentScrollY();
        int range = rv.computeVerticalScrollRange();
        int height = rv.getHeight();
        if (range < height) {
            return true;
        }
        if (rv.computeVerticalScrollOffset() != 0) {
            return false;
        }
        return true;
    }

    /**
     * colorMap is a sorted set, so buttons are added in ascending type order, with type 0 first
     * when it is present. Each call removes and rebuilds every button, and the new row is left
     * with button 0 checked.
     */
    public void setupColorFilterView(AlphabeticalAppsList apps, final TreeSet<Integer> colorMap) {
        if (mColorFilterGroup == null) {
            return;
        }
        mColorFilterGroup.removeAllViews();
        Log.d("ColorFilter", "color filter size = " + colorMap.size());
        int colorFilterItemHeight = getResources().getDimensionPixelSize(R.dimen.color_filter_button_size);

        for (final Integer colorType : colorMap) {
            final RadioButton radioButton = new RadioButton(getContext());
            RadioGroup.LayoutParams params;
            // Type 0 gets a fixed square; every other type gets width 0 and weight 1, so they
            // split the remaining row width equally.
            if (colorType == 0) {
                radioButton.setId(0);
                params = new RadioGroup.LayoutParams(colorFilterItemHeight, colorFilterItemHeight);
                radioButton.setLayoutParams(params);
            } else {
                // The button id equals its color type, which lets RadioGroup.check(colorType) and
                // the accessibility lookup by getId find it.
                radioButton.setId(colorType);
                params = new RadioGroup.LayoutParams(0, colorFilterItemHeight, 1f);
                radioButton.setLayoutParams(params);
            }
            // Removing the background and the radio circle leaves the top compound drawable, set
            // after layout, as the button's only visual.
            radioButton.setBackground(null);
            radioButton.setButtonDrawable(null);
            // The dot is sized from the real laid-out width, so it is built on the first layout;
            // the listener then removes itself so this runs only once.
            radioButton.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    radioButton.removeOnLayoutChangeListener(this);
                    updateColorFilterItemDrawable(radioButton, colorType, colorFilterItemHeight);
                }
            });
            // Exposes the button as a plain Button and, for nonzero types with a known bean and
            // non-empty name, uses the color name as its content description.
            ViewCompat.setAccessibilityDelegate(radioButton, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host,
                                                              AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    if (!(host instanceof RadioButton)) {
                        return;
                    }

                    info.setClassName(Button.class.getName());
                    int id = host.getId();
                    if (id == 0) {
                        return;
                    }
                    if (mColorMap == null || mColorMap.size() == 0) {
                        return;
                    }
                    AllAppsColorBean bean = mColorMap.get(id);
                    if (bean == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(bean.getColorName())) {
                        info.setContentDescription(bean.getColorName());
                    }
                }
            });
            radioButton.setOnClickListener((v) -> {
                StateManager.Companion.getInstance().sendEvent(new ColorFilterClickEvent());
                // Tapping the color that is already selected clears the filter and plays the
                // reveal from the first button with type 0; any other tap selects the tapped color
                // and reveals from it.
                if (mSelectedColorType == colorType) {
                    resetRadioGroup(apps, false, false);
                    // play reveal animation
                    playRevealAnim(mColorFilterGroup.getChildAt(0), 0);
                } else {
                    selectColor(apps, colorType, false, false);
                    // play reveal animation
                    playRevealAnim(v, colorType);
                }
            });

            mColorFilterGroup.addView(radioButton);
        }
        Log.d("ColorFilter", "button count = " + mColorFilterGroup.getChildCount());

        // set all app selected
        mColorFilterGroup.clearCheck();
        mColorFilterGroup.check(0);
    }

    /**
     * Checks button 0, then runs selectColor with type 0 and passes both flags through unchanged.
     */
    public void resetRadioGroup(AlphabeticalAppsList apps, boolean postFilter, boolean ignoreColorSelecting) {
        mColorFilterGroup.clearCheck();
        // set all app selected
        mColorFilterGroup.check(0);
        selectColor(apps, 0, postFilter, ignoreColorSelecting);
    }

    /**
     * Stores the type, toggles the scrollbar, filters apps and checks the matching button. If the
     * list or its adapter is null it returns early, with mSelectedColorType already updated but
     * nothing filtered. Unless ignoreColorSelecting is set, the adapter's color-selecting flag is
     * true while filtering runs and false after it.
     */
    public void selectColor(AlphabeticalAppsList apps, int colorType, boolean postFilter, boolean ignoreColorSelecting) {
        // Refreshed on every call; playRevealAnim and animateRecycleView rely on this field having
        // been set here.
        mCategoryContainer = mAllAppsContainerView.getCategoryContainer();
        mSelectedColorType = colorType;
        AllAppsRecyclerView rv = (AllAppsRecyclerView) mCategoryContainer.getAllAppsRecyclerView();
        if (rv == null) {
            return;
        }
        // The scrollbar is hidden while a color filter is active and shown for type 0 or when the
        // feature is off.
        rv.showScrollbar(!isFilteringAppsWithColor());
        AllAppsGridAdapter adapter = (AllAppsGridAdapter) rv.getAdapter();
        if (adapter == null) {
            return;
        }
        if (!ignoreColorSelecting) {
            adapter.setColorSelecting(true);
        }
        if (postFilter) {
            // With postFilter the filtering and the checks below wait for the next message loop,
            // so the emptiness check sees the filtered items.
            post(() -> {
                selectColor(apps, colorType, false, ignoreColorSelecting);
            });
            return;
        } else {
            apps.filterAppsWithColor(colorType);
        }

        // A nonzero color that matches no apps falls back to all apps; type 0 never falls back,
        // which ends the recursion. Example: selecting 3 with no matching apps gives an empty
        // list, then resetRadioGroup, then selectColor(0), which shows every app.
        if (apps.getAdapterItems().size() == 0 && colorType != 0) {
            resetRadioGroup(apps, postFilter, ignoreColorSelecting);
            return;
        }
        if (!ignoreColorSelecting) {
            adapter.setColorSelecting(false);
        }
        // Same clear-then-check order as above, so the button is checked even if the group already
        // holds this id.
        mColorFilterGroup.clearCheck();
        mColorFilterGroup.check(colorType);
    }

    /**
     * Builds a reveal centered on the pressed button, filled with that type's color, and links it
     * to an outline provider on the category view so both grow together. Does nothing when the
     * animation setting is off or the category view is null.
     */
    public void playRevealAnim(View pressedView, int colorType) {
        View cataContainer = mCategoryContainer.getAllAppsView();
        if (!isColorFilterAnimOpen || cataContainer == null) {
            return;
        }
        // Any running reveal is cancelled first, so only one RevealDrawable is animating at a
        // time.
        cancelRevealAnim();
        animateRecycleView();
        int colorResId = getColorResIdFromMap(colorType);
        int pressViewWidth = pressedView.getWidth();
        // pressed view center x, y
        float revealViewX = mColorFilterGroup.getLeft() + pressedView.getX() + pressViewWidth / 2;
        float revealViewY = mColorFilterGroup.getTop() + pressViewWidth / 2;
        mRevealDrawable = new RevealDrawable(revealViewX, revealViewY,
                pressedView.getWidth(), mRevealAnimRadius, getContext().getResources().getColor(colorResId));
        mRevealDrawable.setInterpolator(new AccelerateDecelerateInterpolator());
        mRevealDrawable.setDuring(500);

        int[] pos = new int[2];
        ViewUtils.getDescendantCoordRelativeToAncestor(pressedView, this, pos, true);
        // The outline center uses the button's position relative to this view for x, and for y
        // adds the category view's bottom to the group's top and half the button width.
        float centerX = pos[0] + pressViewWidth / 2;
        float centerY = cataContainer.getBottom() + mColorFilterGroup.getTop() + pressViewWidth / 2;
        RevealOutlineProvider outlineProvider = new RevealOutlineProvider(cataContainer,
                (int) (centerX), (int) (centerY), pressViewWidth, mRevealAnimRadius);
        mRevealDrawable.setRevealListener(new ColorFilterRevealPrgListener(outlineProvider));
        // Triggers dispatchDraw, which keeps drawing the reveal while it animates.
        invalidate();
    }

    /**
     * Holds the outline provider only weakly. It reruns the list's layout animation at the start,
     * feeds progress into the outline, and restores the outline on both end and cancel.
     */
    private final class ColorFilterRevealPrgListener implements RevealDrawable.RevealProgressListener {
        WeakReference<RevealOutlineProvider> mProviderWeakReference;
        public ColorFilterRevealPrgListener(RevealOutlineProvider outlineProvider) {
            mProviderWeakReference = new WeakReference<>(outlineProvider);
        }
        @Override
        public void onRevealBegin() {
            animateRecycleView();
        }

        @Override
        public void onProgress(float progress) {
            if (mProviderWeakReference != null && mProviderWeakReference.get() != null) {
                mProviderWeakReference.get().setProgress(progress);
            }
        }

        @Override
        public void onRevealEnd() {
            if (mProviderWeakReference != null && mProviderWeakReference.get() != null) {
                mProviderWeakReference.get().restoreOutLine();
            }
        }

        @Override
        public void onRevealCancel() {
            if (mProviderWeakReference != null && mProviderWeakReference.get() != null) {
                mProviderWeakReference.get().restoreOutLine();
            }
        }
    }

    /**
     * Uses mCategoryContainer, so selectColor must have run before this.
     */
    private void animateRecycleView() {
        AllAppsRecyclerView rv = (AllAppsRecyclerView) mCategoryContainer.getAllAppsRecyclerView();
        if (rv == null) {
            return;
        }
        rv.setAnimation();
        rv.scheduleLayoutAnimation();
    }

    public void cancelRevealAnim() {
        if (mRevealDrawable != null && mRevealDrawable.isAnimating()) {
            mRevealDrawable.cancel();
        }
    }

    /**
     * The reveal is painted over the children, and the invalidate on each frame keeps redrawing
     * until isAnimating turns false.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mRevealDrawable != null && mRevealDrawable.isAnimating()) {
            mRevealDrawable.draw(canvas);
            invalidate();
        }
    }

    /**
     * Builds mColorMap from three parallel arrays: types, localized names and color resources. If
     * the name array does not have exactly seven entries it returns without a map, and every color
     * lookup falls back to the "none" color.
     */
    public void setUp() {
        int[] types = {0, 1, 2, 3, 4, 5, 6};
        int[] resIds = {R.color.all_apps_color_filter_none, R.color.all_apps_color_filter_red,
                R.color.all_apps_color_filter_yellow, R.color.all_apps_color_filter_green, R.color.all_apps_color_filter_blue,
                R.color.all_apps_color_filter_purple, R.color.all_apps_color_filter_black};
        String[] colorTypeName = getResources().getStringArray(R.array.color_filter_type_name);
        if (colorTypeName.length != 7) return;

        mColorMap = new SparseArray<>(7);
        for (int i = 0; i < 7; i++) {
            AllAppsColorBean bean = new AllAppsColorBean(types[i], colorTypeName[i], resIds[i]);
            mColorMap.put(bean.getColorType(), bean);
        }
    }

    /**
     * Fits the dot to the button's laid-out width. Example: maxIconWidth 90 and width 60 give top
     * 15 and bottom 75, so bounds are (0, 15, 60, 75); a width of 90 or more gives (0, 0, 90, 90).
     * Type 0 always uses the all-apps drawable at full size.
     */
    private void updateColorFilterItemDrawable(RadioButton newPicker, int colorType, int maxIconWidth) {
        Drawable drawable;
        Log.d("ColorFilter", "button width = " + newPicker.getWidth() + " , button height = " + newPicker.getHeight());
        int top, bottom;
        if (newPicker.getWidth() >= maxIconWidth) {
            top = 0;
            bottom = maxIconWidth;
        } else {
            top = (maxIconWidth - newPicker.getWidth()) / 2;
            bottom = top + newPicker.getWidth();
        }
        int resId = getColorResIdFromMap(colorType);
        if (colorType == 0) {
            drawable = ContextCompat.getDrawable(getContext(), IconPalette.getColorItemAllDrawableId());
            drawable.setBounds(0, 0, maxIconWidth, maxIconWidth);
        } else {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.color_item_dots);
            drawable.setTint(ContextCompat.getColor(getContext(), resId));
            // square dot of the usable width, shifted down by the same offset
            drawable.setBounds(0, top, bottom - top, bottom);
        }

        newPicker.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Returns the "none" color resource when the map is missing or empty, or when the type has no
     * entry.
     */
    private int getColorResIdFromMap(int colorType) {
        int resId = R.color.all_apps_color_filter_none;
        if (mColorMap == null || mColorMap.size() == 0) return resId;
        AllAppsColorBean bean = mColorMap.get(colorType);
        if (bean == null) return resId;

        resId = bean.getColorResId();
        return resId;
    }

    public void hideColorFilter() {
        setVisibility(View.INVISIBLE);
    }

    public boolean isColorFilterEnabled() {
        return isColorFilterEnabled;
    }

    public int getSelectedColorType() {
        return mSelectedColorType;
    }

    public void init(BaseAllAppsContainerView mAllAppsContainerView) {
        this.mAllAppsContainerView = mAllAppsContainerView;
    }

    /**
     * true shows this row and hides the search bar drawer; false does the reverse.
     */
    public void changeSearchBarState(boolean enable) {
        changeSearchBarState(enable, false);
    }

    public void changeSearchBarState(boolean enable, boolean runImmediately) {
        // Posted, so the swap runs on a later message loop rather than inside the caller.
        post(() -> {
            if (enable) {
                changeToColorFilter();
            } else {
                changeToSearchBar(runImmediately);
            }
        });
    }

    private void changeToSearchBar(boolean runImmediately) {
        // The search bar comes back only when it exists and either runImmediately is set or the
        // all-apps container is visible; this row is hidden in every case.
        if (isSearchBarDrawLayoutLegal() && (runImmediately || isAllAppsContainerViewShow())) {
            mLauncher.getSearchBar().getDrawerLayout().setAlpha(1f);
            mLauncher.getSearchBar().getDrawerLayout().setVisibility(View.VISIBLE);
        }
        setVisibility(View.INVISIBLE);
    }

    private boolean isAllAppsContainerViewShow() {
        return mAllAppsContainerView != null && mAllAppsContainerView.getVisibility() == View.VISIBLE;
    }

    private boolean isSearchBarDrawLayoutLegal() {
        return mLauncher != null && mLauncher.getSearchBar() != null && mLauncher.getSearchBar().getDrawerLayout() != null;
    }

    private void changeToColorFilter() {
        setVisibility(View.VISIBLE);
        mLauncher.getSearchBar().getDrawerLayout().setAlpha(0f);
        mLauncher.getSearchBar().getDrawerLayout().setVisibility(View.GONE);
    }

    /**
     * Only updates the flag; playRevealAnim reads it on its next call.
     */
    public void setColorFilterAnimOpen(boolean mColorFilterAnimOpen) {
        this.isColorFilterAnimOpen = mColorFilterAnimOpen;
    }

    /**
     * Only updates the flag; isFilteringAppsWithColor and the scrollbar in selectColor use the new
     * value on their next call.
     */
    public void setColorFilterEnabled(boolean mColorFilterEnabled) {
        this.isColorFilterEnabled = mColorFilterEnabled;
    }
}
