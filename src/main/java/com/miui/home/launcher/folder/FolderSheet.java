/*
 * A bottom sheet over the launcher that lets the user pick a folder's layout (one small and two
 * large sizes), rename it, and switch app prediction and recommended apps. show inflates it off
 * the main thread, init binds the views and seeds every control from the FolderInfo, and
 * handleOpen hides the workspace and blurs the launcher. Choices live only in mFolderType and the
 * widgets until OK is pressed, which writes them to the FolderInfo. Cancel, a drag released below
 * half the device height, or a launcher state change away from NORMAL removes the sheet, and a
 * static flag records whether one is showing.
 */
package com.miui.home.launcher.folder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.core.content.ContextCompat;

import com.miui.home.R;
import com.miui.home.customview.AbstractFloatingView;
import com.miui.home.launcher.AccessibilityAdaptHelper;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.folder.FolderInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.LauncherStateManager;
import com.miui.home.launcher.ScreenView;
import com.miui.home.launcher.common.BlurUtils;
import com.miui.home.launcher.common.PreferenceUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.common.utils.DimenUtils1X;
import com.miui.home.common.multithread.MainThreadHelper;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.settings.FixedAspectRatioLottieAnimView;

import java.lang.reflect.Field;

import miui.os.Build;

import miuix.slidingwidget.widget.SlidingButton;
import miuix.slidingwidget.widget.SlidingButtonHelper;
import miuix.visual.check.BorderLayout;
import miuix.visual.check.VisualCheckBox;
import miuix.visual.check.VisualCheckedTextView;

public class FolderSheet extends AbstractFloatingView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener {

    /**
     * Passed to every loadItemIcons call below, so the icon loads of all three preview containers
     * go through this one executor.
     */
    private AsyncTaskExecutorHelper.SerialExecutor mSerialExecutor = new AsyncTaskExecutorHelper.SerialExecutor("Folder Sheet");
    private ScrollView mFolderPickerBody;
    private ImageView mFolderPickerCancel;
    private ImageView mFolderPickerOk;
    private TextView mFolderPickerTitle,mFolderPickerAppPredictTitle,mFolderPickerRecommendAppsTitle;
    private ImageView mFolderPickerDragLine;
    private ImageView mFolderPickerSelectWallpaperBg;

    private TextView mFolderTitle;
    private EditText mFolderEditText;
    private ImageView mFolderNameTextClear;
    private View mFolderTitleLayout;

    private VisualCheckedTextView mDefaultFolderName,mBigFolderName2x2_4, mBigFolderName2x2_9;
    private VisualCheckBox mDefaultFolderCheckBox,mBigFolderCheckBox2x2_4, mBigFolderCheckBox2x2_9;
    private FixedAspectRatioLottieAnimView mDefaultFolderSelectBorder, mBigFolderSelectBorder2x2_4, mBigFolderSelectBorder2x2_9;
    private BorderLayout mBigFolderBorderLayout2x2_4, mBigFolderBorderLayout2x2_9, mDefaultFolderBorderLayout;

    private FolderIconPreviewContainer1X1 mFolderPickerSelectDefaultFolderImg;
    private BaseFolderIconPreviewContainer2X2 mFolderPickerSelectBigFolderImg2x2_4, mFolderPickerSelectBigFolderImg2x2_9;
    private ImageView mFolderPickerSelectBigFolderBg;
    private ImageView mFolderPickerSelectDefaultFolderBg;

    private RelativeLayout mFolderPickerAppPredictExposed;
    private SlidingButton mAppPredictSlidingButton;
    private RelativeLayout mRecommendAppsRelativeLayout;
    private SlidingButton mRecommendAppsSlidingButton;
    private View mSplitLine;
    /**
     * Pending folder type picked in the sheet: 2 is the small folder, 21 and 22 the two large
     * layouts. On OK it is compared with mFolderInfo.itemType to decide whether the folder is
     * converted.
     */
    private int mFolderType;
    /**
     * App prediction preference value read when the sheet is built; trackQuitFolderPicker compares
     * the stored value against it to report whether prediction changed.
     */
    private int mBeforeAppPredictButtonStatus;
    private FolderInfo mFolderInfo;
    /**
     * Touch Y inside the drag line at ACTION_DOWN; it is subtracted from later moves so the sheet
     * offset is measured from the touch point within the handle.
     */
    private float eventY;
    /**
     * Raw screen Y at ACTION_DOWN, the origin of the drag distance.
     */
    private float downY;
    /**
     * Last raw Y seen in ACTION_MOVE; ACTION_CANCEL has only this to decide between closing and
     * snapping back.
     */
    private float moveY;
    /**
     * Sheet translation when the drag began, restored if the drag ends without closing.
     */
    private float mTranslationY;
    /**
     * Set when the title is tapped to edit; handleClose hides the soft keyboard only when this is
     * true.
     */
    private boolean isKeyboardShow = false;
    /**
     * Static so isFolderSheetViewShow can be asked without an instance; every sheet instance
     * writes the same flag.
     */
    private static boolean mIsFolderSheetViewShow;
    private final String TAG = "FolderSheet";


    /**
     * Used by layout inflation; no child views exist yet, so binding happens later in init.
     */
    public FolderSheet(Context context, AttributeSet attrs) {
        super(context,attrs);

    }

    /**
     * The layout is inflated against the drag layer, so the root view gets layout params that
     * setFolderPickerLocation reads inside init before the view is ever added. The callback runs
     * on the main thread; if the inflated root is not a FolderSheet the sheet is simply not shown.
     */
    public static void show(Launcher launcher, FolderInfo info) {
        AsyncLayoutInflater asyncLayoutInflater = new AsyncLayoutInflater(launcher);
        asyncLayoutInflater.inflate(R.layout.folder_sheet, launcher.getDragLayer(), (view, i, viewGroup) -> {
            if (!(view instanceof FolderSheet)) return;
            FolderSheet folderSheet = (FolderSheet) view;
            folderSheet.init(info);
            launcher.getDragLayer().addView(folderSheet);
            folderSheet.handleOpen();
        });
    }

    /**
     * mFolderInfo must be set first because initListener reads the field, not only its argument.
     * initListener must come before initPreviewIcon since it looks up the preview containers that
     * initPreviewIcon fills.
     */
    private void init(FolderInfo folderInfo) {
        mFolderInfo = folderInfo;
        mFolderType = mFolderInfo.itemType;
        // Slide-in entry animation attached before the view is added to the drag layer.
        setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_anim_slide_in_bottom));
        initListener(mFolderInfo);
        initPreviewIcon();
        // International builds hide the app prediction row entirely.
        if (Build.IS_INTERNATIONAL_BUILD) {
            mFolderPickerAppPredictExposed.setVisibility(GONE);
        }
        setFolderPickerDarkModeColor();
        // A folder that is not big starts with prediction disabled and unchecked, whatever the
        // stored setting.
        isDefaultFolder(!mFolderInfo.isBigFolder());
        setFolderPickerLocation();
    }

    /**
     * On a folded large screen the sheet gets a fixed width centred by its start margin, e.g.
     * screen 2000 px and width 1200 px give a margin of (2000 - 1200) / 2 = 400; the drag line is
     * hidden and the system bar left transparent. Otherwise it spans the full width with the drag
     * line shown and the bar tinted to match the sheet.
     */
    public void setFolderPickerLocation() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        if (Application.getInstance().isInFoldLargeScreenMode()) {
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.fold_folder_picker_larges_screen_width);
            layoutParams.setMarginStart((DeviceConfig.getScreenWidth() - layoutParams.width) / 2);
            mFolderPickerDragLine.setVisibility(GONE);
            setNavigationBarOrStatusBarTransparent(getContext());
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Both the plain left margin and the start margin are zeroed, so neither a left value
            // nor a start value from a previous large-screen layout survives.
            layoutParams.leftMargin = 0;
            layoutParams.setMarginStart(0);
            mFolderPickerDragLine.setVisibility(VISIBLE);
            setNavigationBarOrStatusBarColor(getContext());
        }
        setLayoutParams(layoutParams);

        // The same padding is applied at both start and end, keeping the wallpaper preview
        // centred; top and bottom padding keep their inflated values.
        int mFolderPickerSelectWallpaperBgPaddingStart = getResources().getDimensionPixelSize(R.dimen.folder_picker_select_wallpaper_bg_padding_start);
        mFolderPickerSelectWallpaperBg.setPadding(mFolderPickerSelectWallpaperBgPaddingStart, mFolderPickerSelectWallpaperBg.getPaddingTop(),
                mFolderPickerSelectWallpaperBgPaddingStart, mFolderPickerSelectWallpaperBg.getPaddingBottom());
        updateSelectBorderLayoutParams();
    }

    private void updateSelectBorderLayoutParams() {
        // Each of the three selection tiles gets an equal share of the sheet width after both
        // outer margins and a padding on each side of each tile (six paddings). Example: width
        // 1080, margin 40, padding 10 gives (1080 - 80 - 60) / 3 = 313, then capped at the folder
        // background width.
        int folderPickerWidth = Application.getInstance().isInFoldLargeScreenMode() ? getResources().getDimensionPixelSize(R.dimen.fold_folder_picker_larges_screen_width) :DeviceConfig.getScreenWidth();
        int size = (folderPickerWidth - getResources().getDimensionPixelSize(R.dimen.folder_picker_margin_left) * 2 - getResources().getDimensionPixelSize(R.dimen.folder_border_layout_padding) * 6) / 3;
        size = Math.min(size, getResources().getDimensionPixelSize(R.dimen.folder_picker_folder_bg_width));
        updateSelectBorderLayoutParams(mDefaultFolderSelectBorder, size);
        updateSelectBorderLayoutParams(mBigFolderSelectBorder2x2_4, size);
        updateSelectBorderLayoutParams(mBigFolderSelectBorder2x2_9, size);
    }

    /**
     * Sets width and height to the same size so each selection border is square.
     */
    private void updateSelectBorderLayoutParams(FixedAspectRatioLottieAnimView mSelectBorder, int size) {
        ViewGroup.LayoutParams layoutParams = mSelectBorder.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        mSelectBorder.setLayoutParams(layoutParams);
    }

    /**
     * Besides binding views and click listeners, this seeds the prediction switch and records the
     * preference baseline for analytics. The four views of each size option (border layout, select
     * border, name, check box) all share this click listener, so any of them selects that option.
     */
    public void initListener(FolderInfo folderInfo) {
        mFolderPickerBody = findViewById(R.id.folder_picker_body);

        mFolderPickerCancel = findViewById(R.id.folder_picker_cancel);
        mFolderPickerCancel.setOnClickListener(this);
        mFolderPickerOk = findViewById(R.id.folder_picker_ok);
        mFolderPickerOk.setOnClickListener(this);
        mFolderPickerTitle = findViewById(R.id.folder_picker_title);
        mFolderPickerDragLine = findViewById(R.id.folder_picker_drag_line);
        mFolderPickerDragLine.setOnTouchListener(this);

        mFolderPickerSelectWallpaperBg = findViewById(R.id.folder_picker_select_wallpaper_bg);

        mDefaultFolderName = findViewById(R.id.default_folder_name);
        mDefaultFolderName.setOnClickListener(this);
        mBigFolderName2x2_4 = findViewById(R.id.big_folder_name);
        mBigFolderName2x2_4.setOnClickListener(this);
        mBigFolderName2x2_9 = findViewById(R.id.big_folder_name_2x2_9);
        mBigFolderName2x2_9.setOnClickListener(this);

        mDefaultFolderCheckBox = findViewById(R.id.default_folder_check_box);
        mDefaultFolderCheckBox.setOnClickListener(this);
        mBigFolderCheckBox2x2_4 = findViewById(R.id.big_folder_check_box);
        mBigFolderCheckBox2x2_4.setOnClickListener(this);

        mDefaultFolderSelectBorder = findViewById(R.id.default_folder_select_border);
        mDefaultFolderSelectBorder.setOnClickListener(this);
        mBigFolderSelectBorder2x2_4 = findViewById(R.id.big_folder_select_border);
        mBigFolderSelectBorder2x2_4.setOnClickListener(this);
        mFolderPickerSelectBigFolderImg2x2_9 = findViewById(R.id.folder_picker_select_big_folder_img_2x2_9);
        mFolderPickerSelectBigFolderImg2x2_4 = findViewById(R.id.folder_picker_select_big_folder_img);
        mBigFolderCheckBox2x2_9 = findViewById(R.id.big_folder_check_box_2x2_9);
        mBigFolderCheckBox2x2_9.setOnClickListener(this);
        mBigFolderSelectBorder2x2_9 = findViewById(R.id.big_folder_select_border_2x2_9);
        mBigFolderSelectBorder2x2_9.setOnClickListener(this);
        mFolderPickerSelectBigFolderBg = findViewById(R.id.folder_picker_select_big_folder_bg);
        mFolderPickerSelectDefaultFolderImg = findViewById(R.id.folder_picker_select_default_folder_img);
        mFolderPickerSelectDefaultFolderImg.setInFolderSheet();
        mFolderPickerSelectDefaultFolderBg = findViewById(R.id.folder_picker_select_default_folder_bg);
        mFolderPickerAppPredictExposed = findViewById(R.id.folder_picker_app_predict);
        mFolderPickerAppPredictExposed.setOnClickListener(this);

        mFolderPickerAppPredictTitle = findViewById(R.id.folder_picker_app_predict_title);
        mAppPredictSlidingButton = findViewById(R.id.app_predict_sliding_button);
        mSplitLine = findViewById(R.id.split_line);
        // The listener is attached before setChecked, so seeding true runs onCheckedChanged, which
        // uses the two large preview containers already found above.
        mAppPredictSlidingButton.setOnCheckedChangeListener(this);
        mAppPredictSlidingButton.setChecked(mFolderInfo.isAppPredictOpen());
        // The stored prediction status is kept as the baseline; the fallback is the uninitialized
        // status when no preference exists.
        mBeforeAppPredictButtonStatus = PreferenceUtils.getInt(Application.getLauncher(), folderInfo.getAppPredictPreferenceKey(),
                FolderInfo.AppPredictStatus.APP_PREDICT_UNINITIALIZED.getValue());

        mDefaultFolderBorderLayout = findViewById(R.id.default_folder_border_layout);
        mDefaultFolderBorderLayout.setOnClickListener(this);
        mBigFolderBorderLayout2x2_4 = findViewById(R.id.big_folder_border_layout);
        mBigFolderBorderLayout2x2_4.setOnClickListener(this);
        mBigFolderBorderLayout2x2_9 = findViewById(R.id.big_folder_border_layout_2x2_9);
        mBigFolderBorderLayout2x2_9.setOnClickListener(this);

        initTitleAndRecommendAppsSwitchView();
        // Check boxes reflect the folder's stored type, not yet any pick made in the sheet.
        setCheckedBox(folderInfo.itemType);
        // Type 2 is the small folder, for which prediction is unavailable, so its row is taken out
        // of accessibility.
        setSwitchItemViewAccessibility(folderInfo.itemType != 2);
    }

    /**
     * When true, the whole row is announced as one switch with its label; when false, the row is
     * skipped and only the switch itself stays reachable for accessibility.
     */
    private void setSwitchItemViewAccessibility(boolean visibility) {
        if (visibility) {
            mFolderPickerAppPredictExposed.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            AccessibilityAdaptHelper.setSwitchItemViewAccessibility(mFolderPickerAppPredictExposed, getContext().getResources().getString(R.string.new_folder_picker_sliding_button_tab_text), mAppPredictSlidingButton);
        } else {
            mFolderPickerAppPredictExposed.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mAppPredictSlidingButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Wires the rename title, edit field and clear button, then seeds the recommended apps switch
     * from the folder's recommend controller and hides its row when that controller says the
     * switch cannot be shown.
     */
    private void initTitleAndRecommendAppsSwitchView() {
        mFolderTitleLayout = findViewById(R.id.folder_picker_rename_title);
        mFolderTitle = findViewById(R.id.title);
        mFolderTitle.setOnClickListener(this);
        mFolderEditText = findViewById(R.id.rename_edit);
        mFolderNameTextClear = findViewById(R.id.folder_name_text_clear);
        mFolderNameTextClear.setOnClickListener(this);
        setTextView();
        mFolderPickerRecommendAppsTitle = findViewById(R.id.recommend_apps_title);
        mRecommendAppsRelativeLayout = findViewById(R.id.folder_picker_recommend_apps);
        mRecommendAppsRelativeLayout.setOnClickListener(this);
        mRecommendAppsSlidingButton = findViewById(R.id.recommend_apps_sliding_button);
        mRecommendAppsSlidingButton.setChecked(mFolderInfo.getRecommendController().isRecommendSwitchOn());
        setRecommendAppsRelativeLayoutVisibility();
    }

    /**
     * Exactly one box ends checked for types 2, 21 and 22; any other type leaves all three
     * unchecked.
     */
    private void setCheckedBox(int type) {
        mDefaultFolderCheckBox.setChecked(type == 2);
        mBigFolderCheckBox2x2_4.setChecked(type == 21);
        mBigFolderCheckBox2x2_9.setChecked(type == 22);
    }

    /**
     * The edit field starts with the current title and the cursor at its end, ready for the title
     * tap that reveals it.
     */
    private void setTextView() {
        mFolderTitle.setText(mFolderInfo.getTitle(getContext()));
        mFolderEditText.setText(mFolderInfo.getTitle(getContext()));
        mFolderEditText.setSelection(mFolderInfo.getTitle(getContext()).length());
        mFolderEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field hides the clear button; otherwise it shows only while the edit
                // field itself is visible, so text changes made while the plain title is shown
                // keep it hidden.
                if (editable.toString().isEmpty()) {
                    mFolderNameTextClear.setVisibility(INVISIBLE);
                } else {
                    mFolderNameTextClear.setVisibility(mFolderEditText.getVisibility() == VISIBLE ? VISIBLE : INVISIBLE);
                }

            }
        });
        mFolderEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The plain background returns only when focus is lost while the edit field is not
                // visible; in every other case the selected background is applied.
                if (!hasFocus && mFolderEditText.getVisibility() != VISIBLE) {
                    mFolderEditText.setBackground(getFolderSheetRenameTextBackground(getContext()));
                } else {
                    mFolderEditText.setBackground(getFolderSheetRenameTextSelected(getContext()));

                }
            }
        });
    }

    /**
     * Accessibility for the row is set up only when the row stays visible.
     */
    private void setRecommendAppsRelativeLayoutVisibility() {
        if (!mFolderInfo.getRecommendController().canRecommendSwitchShow()) {
            mRecommendAppsRelativeLayout.setVisibility(GONE);
        } else {
            AccessibilityAdaptHelper.setSwitchItemViewAccessibility(mRecommendAppsRelativeLayout, getContext().getResources().getString(R.string.recommend_apps_switch_title), mRecommendAppsSlidingButton);
        }
    }

    /**
     * Size picks, switch taps and title edits change only the sheet's own state; folder_picker_ok
     * is the only case that writes them to the FolderInfo.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.folder_picker_cancel:
                handleClose(true);
                break;
            case R.id.folder_picker_ok:
                // The prediction choice is written and the folder's listener with AppPredictHelper
                // is added or removed to match the switch.
                mFolderInfo.switchAppPredict(mAppPredictSlidingButton.isChecked());
                if (mAppPredictSlidingButton.isChecked()) {
                    AppPredictHelper.INSTANCE.addAppPredictListener(mFolderInfo);
                } else {
                    AppPredictHelper.INSTANCE.removeAppPredictListener(mFolderInfo);
                }
                mFolderInfo.refreshPreviewIcons();
                // handleClose, which reports analytics, runs before convertIconSize, so the report
                // compares the folder's type as it still stands with the new mFolderType.
                handleClose(true);
                if (mFolderInfo.itemType != mFolderType) {
                    // The folder's icon on the home screen is made fully transparent before its
                    // size is converted.
                    mFolderInfo.getBuddyIconView().setAlpha(0F);
                    mFolderInfo.convertIconSize(mFolderType);
                }
                // Rename and recommend switch are applied after the sheet is removed; they read
                // only the sheet's fields, which stay valid after removal.
                renameFolder();
                setRecommendAppsSwitch();
                break;
            case R.id.big_folder_border_layout:
            case R.id.big_folder_select_border:
            case R.id.big_folder_name:
            case R.id.big_folder_check_box:
                // The hide calls run before the show call because both large layouts share one
                // background view; showing last leaves that background visible.
                setDefaultFolderGone();
                setBigFolderGone2x2_9();
                setBigFolderVisible2x2_4();
                mFolderPickerAppPredictExposed.setClickable(true);
                mAppPredictSlidingButton.setEnabled(true);
                // Re-enabling prediction restores the switch from the folder's setting, or keeps
                // it off on international builds.
                internationalNotSupportAppPredict();
                mFolderType = 21;
                setCheckedBox(mFolderType);
                setSwitchItemViewAccessibility(true);
                break;
            case R.id.big_folder_border_layout_2x2_9:
            case R.id.big_folder_select_border_2x2_9:
            case R.id.big_folder_name_2x2_9:
            case R.id.big_folder_check_box_2x2_9:
                setBigFolderGone2x2_4();
                setDefaultFolderGone();
                setBigFolderVisible2x2_9();
                mFolderPickerAppPredictExposed.setClickable(true);
                mAppPredictSlidingButton.setEnabled(true);
                internationalNotSupportAppPredict();
                mFolderType = 22;
                setCheckedBox(mFolderType);
                setSwitchItemViewAccessibility(true);
                break;
            // Choosing the small folder disables prediction and unchecks the switch; if it was on,
            // that fires onCheckedChanged and the large previews reload without predictions.
            case R.id.default_folder_border_layout:
            case R.id.default_folder_select_border:
            case R.id.default_folder_name:
            case R.id.default_folder_check_box:
                setBigFolderGone2x2_4();
                setBigFolderGone2x2_9();
                setDefaultFolderVisible();
                mFolderPickerAppPredictExposed.setClickable(false);
                mAppPredictSlidingButton.setEnabled(false);
                mAppPredictSlidingButton.setChecked(false);
                mFolderType = 2;
                setCheckedBox(mFolderType);
                setSwitchItemViewAccessibility(false);
                break;
            // Tapping the row toggles the switch, which fires onCheckedChanged like a direct tap.
            case R.id.folder_picker_app_predict:
                mAppPredictSlidingButton.setChecked(!mAppPredictSlidingButton.isChecked());
                break;
            case R.id.folder_picker_recommend_apps:
                mRecommendAppsSlidingButton.setChecked(!mRecommendAppsSlidingButton.isChecked());
                break;
            // Switches the title from display to edit mode and opens the keyboard; the flag tells
            // handleClose to hide it again.
            case R.id.title:
                mFolderTitle.setVisibility(GONE);
                mFolderEditText.setVisibility(VISIBLE);
                mFolderNameTextClear.setVisibility(VISIBLE);
                mFolderEditText.requestFocus();
                MainThreadHelper.showKeyboardAsync(getContext(), mFolderEditText);
                isKeyboardShow = true;
                break;
            case R.id.folder_name_text_clear:
                // Clearing the text triggers afterTextChanged, which hides the clear button
                // because the field is now empty.
                mFolderEditText.setText(null);
                mFolderEditText.requestFocus();
                mFolderEditText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                break;
        }
    }

    /**
     * Also runs when a drag is released above the threshold, re-applying the flags, hidden icons
     * and blur while the sheet is already open.
     */
    private void handleOpen() {
        mIsOpen = true;
        mIsFolderSheetViewShow = true;
        Launcher.getLauncher(getContext()).notifyBackGestureStatus();
        handleLauncherIconVisible(false);
        setLauncherBlurWithAnim();
    }

    @Override
    protected void handleClose(boolean animate) {
        // The keyboard is hidden with this view's window token, which must happen before the view
        // is removed from the drag layer below.
        if(isKeyboardShow){
            MainThreadHelper.hideKeyboardAsync(getContext(), this.getWindowToken());
            isKeyboardShow = false;
        }

        mIsOpen = false;
        mIsFolderSheetViewShow = false;
        // A slide-out animation is attached and its end makes the system bar transparent; the view
        // is removed from the drag layer right after in this method.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.folder_picker_anim_slide_out_bottom);
        setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setNavigationBarOrStatusBarTransparent(getContext());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        Launcher.getLauncher(getContext()).notifyBackGestureStatus();
        Launcher.getLauncher(getContext()).getDragLayer().removeView(this);
        // Restores the workspace, hotseat and search bar hidden by handleOpen and lifts the blur.
        handleLauncherIconVisible(true);
        restoreLauncherBlurWithAnim();
        trackQuitFolderPicker();
    }

    /**
     * This reports "3*3" for type 22, "2*2" for type 21 and "1*1" otherwise, as getFolderGridSize
     * does. If the type is unchanged, the folder's own type is used.
     */
    private String getFolderSizeByType() {
        if (mFolderInfo.itemType == mFolderType) {
            return mFolderInfo.getFolderGridSize();
        }
        return mFolderType == 22 ? "3*3" : mFolderType == 21 ? "2*2" : "1*1";
    }

    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        return true;
    }

    @Override
    public void onDarkModeChange() {
        mFolderPickerSelectDefaultFolderBg.setBackground(getFolderPickerSelectDefaultFolderBg());
        mFolderPickerSelectBigFolderBg.setBackground(new FolderIcon4x4NormalBackgroundDrawable(getContext(), false));
        mSplitLine.setBackground(new ColorDrawable(getResources().getColor(R.color.divider_line_color)));
        setFolderPickerDarkModeColor();
        handleSlidingButtonColorDarkModeSyncInternal();
        handleVisualCheckedTextViewColorDarkModeSyncInternal(mDefaultFolderCheckBox.isChecked(), mDefaultFolderName);
        handleVisualCheckedTextViewColorDarkModeSyncInternal(mBigFolderCheckBox2x2_4.isChecked(), mBigFolderName2x2_4);
        handleVisualCheckedTextViewColorDarkModeSyncInternal(mBigFolderCheckBox2x2_9.isChecked(), mBigFolderName2x2_9);
    }

    /**
     * Applies light or dark resources to the sheet, chosen at call time by
     * DeviceConfig.isDarkMode.
     */
    private void setFolderPickerDarkModeColor() {
        mFolderPickerDragLine.setImageDrawable(getFolderPickerDragLineDrawable(getContext()));

        mFolderPickerSelectWallpaperBg.setBackground(getFolderSheetWallpaperBg(getContext()));

        mDefaultFolderSelectBorder.setImageDrawable(getFolderSheetDefaultFolderBg(getContext()));

        //both big folder layouts need their border colors updated
        mBigFolderSelectBorder2x2_4.setImageDrawable(getFolderSheetBigFolderBg(getContext()));
        mBigFolderSelectBorder2x2_9.setImageDrawable(getFolderSheetBigFolderBg2x2_9(getContext()));

        setBackground(getFolderSheetBackgroundDrawable(getContext()));

        // The system bar is tinted only outside large-screen mode: the navigation bar when the
        // device has one, otherwise the status bar.
        if (!Application.getInstance().isInFoldLargeScreenMode() && DeviceConfig.isHasNavigationBar()) {
            Launcher.getLauncher(getContext()).getWindow().setNavigationBarColor(getNavigationBarColor(getContext()));
        } else if (!Application.getInstance().isInFoldLargeScreenMode() && !DeviceConfig.isHasNavigationBar()) {
            Launcher.getLauncher(getContext()).getWindow().setStatusBarColor(getNavigationBarColor(getContext()));
        }

        mFolderPickerOk.setColorFilter(getFolderPickerTextColor(getContext()));

        mFolderPickerCancel.setColorFilter(getFolderPickerTextColor(getContext()));

        mFolderPickerTitle.setTextColor(getFolderPickerTitleColor(getContext()));
        // The title size is read as a pixel value through DimenUtils1X and applied in pixels.
        mFolderPickerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DimenUtils1X.getDimensionPixelSize(getContext(), "folder_picker_tab_text_size"));

        mFolderPickerAppPredictTitle.setTextColor(getFolderPickerTextColor(getContext()));

        mFolderPickerRecommendAppsTitle.setTextColor(getFolderPickerTextColor(getContext()));

        mFolderTitle.setTextColor(getFolderPickerTextColor(getContext()));
        mFolderTitle.setBackground(getFolderSheetRenameTextBackground(getContext()));

        mFolderEditText.setTextColor(getFolderPickerTextColor(getContext()));
        mFolderEditText.setBackground(getFolderSheetRenameTextSelected(getContext()));

        mFolderNameTextClear.setImageDrawable(getFolderSheetTextClearDrawable(getContext()));
    }

    /**
     * Writes the theme colors into VisualCheckedTextView's private mCheckedColor and
     * mUncheckedColor by reflection, so later check changes use the new colors, then sets the
     * current text color directly. If a field is missing or inaccessible the stack trace is
     * printed and the label keeps its old colors.
     */
    private void handleVisualCheckedTextViewColorDarkModeSyncInternal(boolean isChecked, VisualCheckedTextView textView) {
        try {
            final int checkedColor = getColorFromTheme(getContext(), R.color.navigation_bar_type_title_selected_color, R.color.folder_picker_visual_check_textview_checked_text_color);
            final int unCheckedColor = getColorFromTheme(getContext(), R.color.visual_check_textview_unchecked_text_color, R.color.folder_picker_visual_check_textview_unchecked_text_color);
            Field mCheckedColorField = VisualCheckedTextView.class.getDeclaredField("mCheckedColor");
            mCheckedColorField.setAccessible(true);
            mCheckedColorField.set(textView, checkedColor);
            Field mUncheckedColorField = VisualCheckedTextView.class.getDeclaredField("mUncheckedColor");
            mUncheckedColorField.setAccessible(true);
            mUncheckedColorField.set(textView, unCheckedColor);
            textView.setTextColor(isChecked ? checkedColor : unCheckedColor);
        } catch (NoSuchFieldException | IllegalAccessException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from the fallback color resId2 and replaces it with resId looked up through the given
     * context's theme resources; if that lookup throws, the fallback is returned and an error is
     * logged.
     */
    private int getColorFromTheme(Context context, int resId, int resId2) {
        int ret = getContext().getColor(resId2);
        try {
            ret = context.getTheme().getResources().getColor(resId);
        } catch (Exception e) {
            Log.e(TAG, "Color find error");
        }
        return ret;
    }

    /**
     * Reaches SlidingButton's private mHelper by reflection and re-initializes both switches'
     * helpers from the DayNight sliding button style. The typed array is recycled only after both
     * helpers have read it, and both switches are relaid and redrawn to show the new colors.
     */
    private void handleSlidingButtonColorDarkModeSyncInternal() {
        try {
            Field mHelperField = SlidingButton.class.getDeclaredField("mHelper");
            mHelperField.setAccessible(true);
            SlidingButtonHelper appPredictHelper = (SlidingButtonHelper) mHelperField.get(mAppPredictSlidingButton);
            SlidingButtonHelper recommendHelper = (SlidingButtonHelper) mHelperField.get(mRecommendAppsSlidingButton);
            final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(R.style.Widget_SlidingButton_DayNight, miuix.slidingwidget.R.styleable.SlidingButton);
            appPredictHelper.initResource(getContext(), typedArray);
            recommendHelper.initResource(getContext(), typedArray);
            typedArray.recycle();
            mAppPredictSlidingButton.requestLayout();
            mAppPredictSlidingButton.invalidate();
            mRecommendAppsSlidingButton.requestLayout();
            mRecommendAppsSlidingButton.invalidate();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the prediction switch is handled. When it turns on, the prediction list is
        // refreshed first so the reloads below can use it.
        if(buttonView == mAppPredictSlidingButton) {
            if (isChecked) {
                mFolderInfo.updateAppPredictList();
            }
            // Both large previews reload with the new switch state; the small folder preview is
            // not reloaded.
            mFolderPickerSelectBigFolderImg2x2_4.loadItemIcons(mFolderInfo, Application.getInstance().getIconCache(), isChecked, mSerialExecutor, true);
            mFolderPickerSelectBigFolderImg2x2_9.loadItemIcons(mFolderInfo, Application.getInstance().getIconCache(), isChecked, mSerialExecutor, true);
        }
    }

    /**
     * Fills the three preview containers, then shows the one matching the folder's stored type: 21
     * and 22 pick a large layout, any other type the small folder.
     */
    private void initPreviewIcon() {
        initFolderPreviewIcon2x2_4();
        mFolderPickerSelectDefaultFolderImg.loadItemIcons(mFolderInfo, Application.getInstance().getIconCache(), mSerialExecutor);
        initFolderPreviewIcon2x2_9();

        // One background view is shared by both large layouts.
        mFolderPickerSelectBigFolderBg.setBackground(new FolderIcon4x4NormalBackgroundDrawable(getContext(), false));
        if (mFolderInfo.itemType == 21) {
            setDefaultFolderGone();
            setBigFolderGone2x2_9();
            setBigFolderVisible2x2_4();
        } else if (mFolderInfo.itemType == 22) {
            setDefaultFolderGone();
            setBigFolderGone2x2_4();
            setBigFolderVisible2x2_9();
        } else {
            setDefaultFolderVisible();
            setBigFolderGone2x2_4();
            setBigFolderGone2x2_9();
        }
    }

    /**
     * Adds one preview view per folder item, up to seven: a folder of 10 apps gets 7, one of 3
     * gets 3, an empty folder none.
     */
    private void initFolderPreviewIcon2x2_4() {

        int maxCount = Math.min(7, mFolderInfo.count());
        for (int i = 0; i < maxCount; i++) {
            FolderPreviewIconView mFolderPreviewIconView = new FolderPreviewIconView(getContext());
            mFolderPickerSelectBigFolderImg2x2_4.addPreView(mFolderPreviewIconView);
        }

        mFolderPickerSelectBigFolderImg2x2_4.setFolderIconPlaceholderDrawableMatchingWallpaperColor();
        // The initial load uses the prediction switch state as already seeded by initListener.
        mFolderPickerSelectBigFolderImg2x2_4.loadItemIcons(mFolderInfo, Application.getInstance().getIconCache(), mAppPredictSlidingButton.isChecked(), mSerialExecutor, false);

    }

    /**
     * Same as the 2x2_4 preview but capped at twelve views: a folder of 20 apps gets 12, one of 5
     * gets 5.
     */
    private void initFolderPreviewIcon2x2_9() {

        int maxCount = Math.min(12, mFolderInfo.count());
        for (int i = 0; i < maxCount; i++) {
            FolderPreviewIconView mFolderPreviewIconView = new FolderPreviewIconView(getContext());
            mFolderPickerSelectBigFolderImg2x2_9.addPreView(mFolderPreviewIconView);
        }

        mFolderPickerSelectBigFolderImg2x2_9.setFolderIconPlaceholderDrawableMatchingWallpaperColor();
        mFolderPickerSelectBigFolderImg2x2_9.loadItemIcons(mFolderInfo, Application.getInstance().getIconCache(), mAppPredictSlidingButton.isChecked(), mSerialExecutor, false);

    }

    /**
     * Only acts for true; false leaves the prediction switch as initListener set it.
     */
    private void isDefaultFolder(boolean isDefaultFolder) {
        if (isDefaultFolder) {
            mFolderPickerAppPredictExposed.setClickable(false);
            mAppPredictSlidingButton.setEnabled(false);
            mAppPredictSlidingButton.setChecked(false);
        }
    }

    /**
     * The small folder background is fetched again on each show so it matches the current dark
     * mode.
     */
    private void setDefaultFolderVisible() {
        mFolderPickerSelectDefaultFolderBg.setBackground(getFolderPickerSelectDefaultFolderBg());
        mFolderPickerSelectDefaultFolderBg.setVisibility(VISIBLE);
        mFolderPickerSelectDefaultFolderImg.setVisibility(VISIBLE);
    }

    private void setDefaultFolderGone() {
        mFolderPickerSelectDefaultFolderBg.setVisibility(GONE);
        mFolderPickerSelectDefaultFolderImg.setVisibility(GONE);
    }

    private void setBigFolderVisible2x2_4() {
        mFolderPickerSelectBigFolderBg.setVisibility(VISIBLE);
        mFolderPickerSelectBigFolderImg2x2_4.setVisibility(VISIBLE);
    }

    /**
     * Hiding either large layout also hides the shared background, so callers must call the
     * visible method after any gone method.
     */
    private void setBigFolderGone2x2_4() {
        mFolderPickerSelectBigFolderBg.setVisibility(GONE);
        mFolderPickerSelectBigFolderImg2x2_4.setVisibility(GONE);
    }

    private void setBigFolderVisible2x2_9() {
        mFolderPickerSelectBigFolderBg.setVisibility(VISIBLE);
        mFolderPickerSelectBigFolderImg2x2_9.setVisibility(VISIBLE);
    }

    private void setBigFolderGone2x2_9() {
        mFolderPickerSelectBigFolderBg.setVisibility(GONE);
        mFolderPickerSelectBigFolderImg2x2_9.setVisibility(GONE);
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int deviceHeight = DeviceConfig.getDeviceHeight() / 2;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                eventY = ev.getY();
                mTranslationY = getTranslationY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = ev.getRawY();
                float translationY = moveY - downY - eventY;
                if (translationY > 0) {
                    setTranslationY(ev.getRawY() - downY - eventY);
                } else {
                    setTranslationY(0);
                }
                break;
            case MotionEvent.ACTION_UP:
                closeOrOpenPickerByTouch(ev.getRawY(), deviceHeight);
                break;
            // A cancelled gesture is judged by the last move position, and only while the sheet is
            // still showing.
            case MotionEvent.ACTION_CANCEL:
                if (mIsFolderSheetViewShow) {
                    closeOrOpenPickerByTouch(moveY,deviceHeight);
                }
                break;
        }
        return true;
    }

    /**
     * A release below the threshold closes the sheet, e.g. device height 2400 gives 1200 and a
     * release at 1300 closes. Otherwise the translation saved at touch-down is restored and open
     * state is re-applied.
     */
    private void closeOrOpenPickerByTouch(float v, int deviceHeight) {
        if (v > deviceHeight) {
            handleClose(true);
        } else {
            setTranslationY(mTranslationY);
            handleOpen();
        }
    }

    /**
     * International builds always leave the switch off; otherwise it takes the folder's prediction
     * setting, read with the flag true.
     */
    private void internationalNotSupportAppPredict() {
        if (Build.IS_INTERNATIONAL_BUILD) {
            mAppPredictSlidingButton.setChecked(false);
        } else {
            mAppPredictSlidingButton.setChecked(mFolderInfo.isAppPredictOpen(true));
        }
    }

    /**
     * The drawable getters below pick their light or dark resource by DeviceConfig.isDarkMode when
     * called, so they are called again on a dark mode change.
     */
    public Drawable getFolderSheetWallpaperBg(Context context) {
        return getDrawableWithTheme(context, R.drawable.ic_folder_picker_wallpaper_light, R.drawable.ic_folder_picker_wallpaper_dark);
    }

    public Drawable getFolderSheetDefaultFolderBg(Context context) {
        return getDrawableWithTheme(context, R.drawable.ic_default_folder_select_border_bg, R.drawable.ic_default_folder_select_border_bg_dark);
    }

    public Drawable getFolderSheetBigFolderBg(Context context) {
        return getDrawableWithTheme(context, R.drawable.ic_big_folder_select_border_bg, R.drawable.ic_big_folder_select_border_bg_dark);
    }

    private Drawable getFolderSheetBigFolderBg2x2_9(Context context) {
        return getDrawableWithTheme(context, R.drawable.ic_big_folder_2x2_9_select_border_bg, R.drawable.ic_big_folder_2x2_9_select_border_bg_dark);
    }

    /**
     * Large-screen mode uses its own pair of sheet backgrounds, again split into light and dark.
     */
    public Drawable getFolderSheetBackgroundDrawable(Context context) {
        return getDrawableWithTheme(context,
                Application.getInstance().isInFoldLargeScreenMode() ? R.drawable.fold_device_folder_picker_radius_bg_light : R.drawable.folder_picker_radius_bg_light,
                Application.getInstance().isInFoldLargeScreenMode() ? R.drawable.fold_device_folder_picker_radius_bg_dark : R.drawable.folder_picker_radius_bg_dark);
    }

    public int getNavigationBarColor(Context context) {
        return getColorWithTheme(context, R.color.folder_picker_color_light, R.color.folder_picker_color_dark);
    }

    /**
     * Resolves the dark resource when DeviceConfig reports dark mode, the light one otherwise; the
     * drawable helper below follows the same rule.
     */
    private int getColorWithTheme(Context context, int resIdLight, int resIdDark) {
        return DeviceConfig.isDarkMode() ? ContextCompat.getColor(context, resIdDark) : ContextCompat.getColor(context, resIdLight);
    }

    private Drawable getDrawableWithTheme(Context context, int resIdLight, int resIdDark) {
        return DeviceConfig.isDarkMode() ? ContextCompat.getDrawable(context, resIdDark) : ContextCompat.getDrawable(context, resIdLight);
    }

    /**
     * Blurs the launcher to full strength when the sheet opens; the restore method takes it back
     * to 0 with the same call shape.
     */
    private void setLauncherBlurWithAnim() {
        BlurUtils.fastBlurWhenEnterFolderPicker(Application.getLauncher(), 1.0F, true, 280);
    }

    private void restoreLauncherBlurWithAnim() {
        BlurUtils.fastBlurWhenExitFolderPicker(Application.getLauncher(), 0.0F, true, 280);
    }

    /**
     * Workspace, hotseat and search bar are made INVISIBLE rather than GONE, so they keep their
     * layout while hidden. Nothing changes if the launcher, workspace or hotseats are missing, and
     * the search bar is touched only when it is enabled and present.
     */
    private void handleLauncherIconVisible(boolean isVisible) {
        Launcher launcher = Application.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null || launcher.getHotSeats() == null) {
            return;
        }
        final ScreenView workspace = launcher.getWorkspace();
        workspace.setVisibility(isVisible ? VISIBLE : INVISIBLE);
        launcher.getHotSeats().setVisibility(isVisible ? VISIBLE : INVISIBLE);
        if (DeviceConfig.isShowSearchBar() && launcher.getSearchBarContainer() != null) {
            launcher.getSearchBarContainer().setVisibility(isVisible ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public void onScreenSizeChange() {
        setFolderPickerLocation();
        setLauncherBlurWithAnim();
        updateSelectBorderLayoutParams();
    }

    @Override
    protected void onAttachedToWindow() {
        // The state listener is registered only while attached and removed on detach, so a removed
        // sheet no longer reacts to launcher state changes.
        super.onAttachedToWindow();
        Launcher.getLauncher(getContext()).getStateManager().addStateListener(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Launcher.getLauncher(getContext()).getStateManager().removeStateListener(listener);
    }

    /**
     * Leaving the NORMAL state tears the sheet down at once, without the exit animation, keyboard
     * hiding or applying any pending choice; flags, blur, hidden icons, bar color and analytics
     * are reset as in handleClose.
     */
    LauncherStateManager.StateListener listener = new LauncherStateManager.StateListener() {
        @Override
        public void onStateTransitionStart(LauncherState toState) {
            if(toState != LauncherState.NORMAL){
                mIsOpen = false;
                mIsFolderSheetViewShow = false;
                restoreLauncherBlurWithAnim();
                Launcher.getLauncher(getContext()).notifyBackGestureStatus();
                Launcher.getLauncher(getContext()).getDragLayer().removeView(FolderSheet.this);
                handleLauncherIconVisible(true);
                setNavigationBarOrStatusBarTransparent(getContext());
                trackQuitFolderPicker();
            }
        }

        @Override
        public void onStateTransitionComplete(LauncherState finalState) {

        }
    };

    /**
     * Prediction counts as changed when the stored preference now differs from the baseline read
     * at init; international builds always report "false". The report carries the folder's grid
     * size and the size picked in the sheet.
     */
    private void trackQuitFolderPicker() {
        String appPredictChanged = !Build.IS_INTERNATIONAL_BUILD ?
                (PreferenceUtils.getInt(Application.getLauncher(), mFolderInfo.getAppPredictPreferenceKey(),
                        FolderInfo.AppPredictStatus.APP_PREDICT_UNINITIALIZED.getValue()) != mBeforeAppPredictButtonStatus
                        ? "true" : "false") : "false";
        AnalyticalDataCollector.trackQuitFolderPicker(mFolderInfo.getFolderGridSize(), getFolderSizeByType(), appPredictChanged);
    }

    /**
     * Devices with a navigation bar get it tinted; devices without one get the status bar tinted
     * instead.
     */
    private void setNavigationBarOrStatusBarColor(Context context) {
        if (DeviceConfig.isHasNavigationBar()) {
            Launcher.getLauncher(context).getWindow().setNavigationBarColor(getNavigationBarColor(context));
        } else {
            Launcher.getLauncher(context).getWindow().setStatusBarColor(getNavigationBarColor(context));
        }
    }

    private void setNavigationBarOrStatusBarTransparent(Context context) {
        if (DeviceConfig.isHasNavigationBar()) {
            Launcher.getLauncher(context).getWindow().setNavigationBarColor(getResources().getColor(R.color.transparent));
        } else {
            Launcher.getLauncher(context).getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        }
    }

    private int getFolderPickerTextColor(Context context) {
        return getColorWithTheme(context, R.color.ui_mode_text, R.color.alpha95white);
    }

    private int getFolderPickerTitleColor(Context context) {
        return getColorWithTheme(context, R.color.alpha80black, R.color.alpha80white);
    }

    private Drawable getFolderPickerDragLineDrawable(Context context) {
        return getDrawableWithTheme(context, R.drawable.ic_folder_picker_drag_line_light, R.drawable.ic_folder_picker_drag_line_dark);
    }

    /**
     * Uses the dark small folder icon only when dark mode is on and this is the MIUI launcher, and
     * sets it to full opacity before returning.
     */
    private Drawable getFolderPickerSelectDefaultFolderBg() {
        Drawable mFolderPickerSelectDefaultFolderBg;
        if (DeviceConfig.isDarkMode() && Utilities.isMiuiLauncher()) {
            mFolderPickerSelectDefaultFolderBg = getResources().getDrawable(R.drawable.icon_folder1x1_dark);
        } else {
            mFolderPickerSelectDefaultFolderBg = getResources().getDrawable(R.drawable.icon_folder1x1);
        }
        mFolderPickerSelectDefaultFolderBg.setAlpha(255);
        return mFolderPickerSelectDefaultFolderBg;
    }

    private Drawable getFolderSheetRenameTextBackground(Context context) {
        return getDrawableWithTheme(context, R.drawable.folder_picker_edit_text_background, R.drawable.folder_picker_edit_text_background_dark);
    }

    private Drawable getFolderSheetRenameTextSelected(Context context) {
        return getDrawableWithTheme(context, R.drawable.folder_picker_edit_text_selected_light, R.drawable.folder_picker_edit_text_selected_dark);
    }

    private Drawable getFolderSheetTextClearDrawable(Context context) {
        return getDrawableWithTheme(context, R.drawable.ic_folder_picker_name_clear_light, R.drawable.ic_folder_picker_name_clear_dark);
    }

    /**
     * The name is compared with the text from the folder cling's folder for this FolderInfo; only
     * a difference writes the new title and marks the name as changed by the user.
     */
    private void renameFolder() {
        if (!TextUtils.equals(Launcher.getLauncher(getContext()).getFolderCling().getFolder().getEditText(mFolderInfo), mFolderEditText.getText().toString())) {
            mFolderInfo.setTitle(mFolderEditText.getText(), getContext());
            mFolderInfo.setUserChangeFolderNameStatus(true);
        }
    }

    /**
     * Writes the recommend switch only when it differs from the controller's current state.
     */
    private void setRecommendAppsSwitch() {
        if (mFolderInfo.getRecommendController().isRecommendSwitchOn() != mRecommendAppsSlidingButton.isChecked()) {
            mFolderInfo.setRecommendAppsSwitchOn(mRecommendAppsSlidingButton.isChecked());
        }
    }

    public static boolean isFolderSheetViewShow(){
        return mIsFolderSheetViewShow;
    }

    /**
     * While attached and showing, returns the rename area to display mode: title shown, edit field
     * and clear button hidden, focus cleared. The null checks cover a sheet whose views are not
     * bound yet.
     */
    public void resetSheetStatus() {
        if(isAttachedToWindow() && mIsFolderSheetViewShow){
            Log.i(TAG, "SCREEN_OFF trigger");
            if(mFolderTitle !=null) {
                mFolderTitle.setVisibility(VISIBLE);
            }
            if(mFolderEditText != null) {
                mFolderEditText.setVisibility(GONE);
                mFolderEditText.clearFocus();
            }
            if(mFolderNameTextClear != null) {
                mFolderNameTextClear.setVisibility(GONE);
            }
        }
    }

    /**
     * The type bit for this floating view; isOfType matches any query mask that includes this bit.
     */
    public static int getFolderSheetType(){
        return 0x1000;
    }

    @Override
    protected boolean isOfType(int type) {
        return (type & 0x1000) != 0;
    }


}
