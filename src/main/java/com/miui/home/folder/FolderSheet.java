/*
 * Shows a bottom sheet for one launcher folder where the user picks one of three folder layouts,
 * switches app prediction and recommended apps on or off, and renames the folder. It is driven
 * through handle(): "folder_sheet_init" runs init, which binds the inflated views, draws the
 * preview for the folder's current layout and posts loading of the other two previews;
 * "folder_sheet_handle_open" then marks the sheet open, hides the launcher's child views and blurs
 * the launcher. Choices stay in the sheet (mFolderType, switch states, edit text) until OK writes
 * them to the FolderInfo; cancel, back, a downward drag or any launcher state change away from
 * normal discard them. Every close path goes through closeFolderSheet, which clears the shared
 * open flag, removes the sheet from the drag layer, restores the blur and records analytics.
 */
package com.miui.home.folder;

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
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.miui.home.launcher.AccessibilityAdaptHelper;
import com.miui.home.common.ContextProvider;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.multithread.MainThreadHelper;
import com.miui.home.common.utils.BuildConfigUtils;
import com.miui.home.common.utils.DimenUtils1X;
import com.miui.home.common.utils.FolderUtils;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.customview.AbstractFloatingView;
import com.miui.home.customview.FixedAspectRatioLottieAnimView;
import com.miui.home.data.AppPredictStatus;
import com.miui.home.folder.api.IFolderEventHandler;
import com.miui.home.folder.apppredict.AppPredictHelper;
import com.miui.home.icon.api.convertsize.ConvertSizeController;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.IIconCache;
import com.miui.home.model.api.IModel;
import com.miui.home.state.api.ILauncherState;
import com.miui.home.state.api.IStateCenter;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.IBlurHelper;
import com.miui.home.temp_business_api.ILauncher;

import java.lang.reflect.Field;

import miui.os.Build;

import miuix.slidingwidget.widget.SlidingButton;
import miuix.slidingwidget.widget.SlidingButtonHelper;
import miuix.visual.check.VisualCheckBox;
import miuix.visual.check.VisualCheckGroup;
import miuix.visual.check.VisualCheckedTextView;

/**
 * Acts as its own listener for button clicks, switch changes, drag-line touches, the layout check
 * group and dispatched folder events, so each callback below tells its sources apart by view id or
 * by view identity.
 */
public class FolderSheet extends AbstractFloatingView implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, View.OnTouchListener, IFolderEventHandler, VisualCheckGroup.OnCheckedChangeListener {
    /**
     * Static, so it is shared by every instance: handleOpen sets it, closeFolderSheet clears it,
     * and isFolderSheetViewShow, the ACTION_CANCEL branch and resetSheetStatus read it.
     */
    private static boolean mIsFolderSheetViewShow = false;
    private FolderInfo mFolderInfo;
    private ScrollView mFolderPickerBody;
    private FolderIconPreviewContainer1X1 mFolderPickerSelectDefaultFolderImg;
    private ImageView mFolderPickerSelectDefaultFolderBg;
    private BaseFolderIconPreviewContainer2X2 mFolderPickerSelectBigFolderImg2x2_4;
    private BaseFolderIconPreviewContainer2X2 mFolderPickerSelectBigFolderImg2x2_9;
    private ImageView mFolderPickerSelectBigFolderBg;
    private LinearLayout mFolderPickerAppPredictExposed;
    private SlidingButton mAppPredictSlidingButton;

    /**
     * Taken once when the view is constructed and passed to every loadItemIcons call on the three
     * preview containers.
     */
    private IIconCache mIconCache = IModel.Companion.getInstance().getIconCache();
    private ImageView mFolderPickerSelectWallpaperBg;
    private TextView mFolderTitle;

    private View mSplitLine;
    private ImageView mFolderPickerCancel;
    private ImageView mFolderPickerOk;
    private TextView mFolderPickerTitle;
    private ImageView mFolderPickerDragLine;

    private TextView mFolderPickerAppPredictTitle;

    private TextView mFolderPickerRecommendAppsTitle;

    /**
     * Pending layout type: it starts as the folder's itemType and is changed only by setCheckedBox
     * to 2, 21 or 22; on OK it is compared with itemType to decide whether to convert the folder.
     */
    private int mFolderType;
    private LinearLayout mRecommendAppsRelativeLayout;
    private SlidingButton mRecommendAppsSlidingButton;
    /**
     * Translation at touch-down, restored when a drag is released in the upper half of the screen.
     */
    private float mTranslationY;

    /**
     * downY is the raw screen Y and eventY the Y inside the drag line at ACTION_DOWN; both are
     * subtracted from later raw Y values to get the drag offset.
     */
    private float downY;
    private float eventY;
    private float moveY;

    private ImageView mFolderNameTextClear;
    private EditText mFolderEditText;
    /**
     * Set when the title is tapped and the keyboard requested, so closeFolderSheet asks to hide
     * the keyboard only when it may be showing.
     */
    private boolean isKeyboardShow = false;


    private VisualCheckGroup mVisualCheckGroup;
    private VisualCheckedTextView mDefaultFolderName;
    private VisualCheckedTextView mBigFolderName2x2_4;
    private VisualCheckedTextView mBigFolderName2x2_9;

    private VisualCheckBox mDefaultFolderCheckBox;
    private VisualCheckBox mBigFolderCheckBox2x2_4;
    private VisualCheckBox mBigFolderCheckBox2x2_9;

    private FixedAspectRatioLottieAnimView mDefaultFolderSelectBorder;
    private FixedAspectRatioLottieAnimView mBigFolderSelectBorder2x2_4;
    private FixedAspectRatioLottieAnimView mBigFolderSelectBorder2x2_9;

    /**
     * Snapshot of the stored app-predict preference at init, compared with the value at close by
     * trackQuitFolderPicker.
     */
    private int mBeforeAppPredictButtonStatus;
    private final String TAG = "FolderSheet";
    /**
     * Kept so onDetachedFromWindow can remove the posted preview task if the sheet goes away
     * before it runs.
     */
    private Runnable mPendingInitTask;
    /**
     * One executor shared by all three preview containers for their icon loading.
     */
    private AsyncTaskExecutorHelper.SerialExecutor mSerialExecutor = new AsyncTaskExecutorHelper.SerialExecutor("Folder Sheet");

    public FolderSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run after inflation and before handleOpen, since initListener looks up every view that
     * the later steps use. Only the preview for the current layout is built here; the other two
     * follow in a later main-thread message.
     */
    public void init(FolderInfo folderInfo) {
        this.mFolderInfo = folderInfo;
        mFolderType = folderInfo.itemType;
        setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_anim_slide_in_bottom));

        initListener(folderInfo);
        initPreviewIcon();
        // International builds never show the app-predict row.
        if (Build.IS_INTERNATIONAL_BUILD) {
            mFolderPickerAppPredictExposed.setVisibility(View.GONE);
        }

        setFolderPickerDarkModeColor();
        // A folder that is not big gets the app-predict switch disabled and unchecked.
        isDefaultFolder(!folderInfo.isBigFolder());
        setFolderPickerLocation();
        initAccessibilityNode();
        // Stored as a field rather than posted inline so the same Runnable instance can be passed
        // to removeCallbacks.
        mPendingInitTask = () -> initOtherPreviewIcon();
        post(mPendingInitTask);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Assumes the parent gives FrameLayout params. In fold large-screen mode the sheet gets a
     * fixed width centered by its start margin, e.g. a 2000 px screen and 1200 px width give a 400
     * px margin, and the drag line is hidden with transparent system bars; otherwise it spans the
     * full width with zero margins, a visible drag line and system bars colored to match.
     */
    public void setFolderPickerLocation() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (IStateCenter.Companion.getInstance().isInFoldLargeScreenMode()) {
            ((FrameLayout.LayoutParams) layoutParams).width = getResources().getDimensionPixelSize(R.dimen.fold_folder_picker_larges_screen_width);
            ((FrameLayout.LayoutParams) layoutParams).setMarginStart((DeviceConfigs.getScreenWidth() - layoutParams.width) / 2);
            mFolderPickerDragLine.setVisibility(View.GONE);
            setNavigationBarOrStatusBarTransparent(getContext());
        } else {
            ((FrameLayout.LayoutParams) layoutParams).width = ((FrameLayout.LayoutParams) layoutParams).MATCH_PARENT;
            ((FrameLayout.LayoutParams) layoutParams).leftMargin = 0;
            ((FrameLayout.LayoutParams) layoutParams).setMarginStart(0);
            mFolderPickerDragLine.setVisibility(View.VISIBLE);
            setNavigationBarOrStatusBarColor(getContext());
        }
        setLayoutParams(layoutParams);
        // Sets the same start and end padding while keeping the existing top and bottom padding.
        int selectLayoutPaddingStart = getResources().getDimensionPixelSize(R.dimen.folder_picker_select_wallpaper_bg_padding_start);
        mFolderPickerSelectWallpaperBg.setPadding(selectLayoutPaddingStart, mFolderPickerSelectWallpaperBg.getPaddingTop(),
                selectLayoutPaddingStart, mFolderPickerSelectWallpaperBg.getPaddingBottom());

        updateSelectBorderLayoutParams();
    }

    /**
     * Sizes all three selection borders as squares: the available width, minus the side margin on
     * both sides and a padding on both sides of each of the three borders, split in three and
     * capped at the folder background width. For example, 1080 px width, 40 px margin and 10 px
     * padding give (1080 - 80 - 60) / 3 = 313, which a 300 px cap lowers to 300.
     */
    private void updateSelectBorderLayoutParams() {
        int screenWidthPx = IStateCenter.Companion.getInstance().isInFoldLargeScreenMode() ? getResources().getDimensionPixelSize(R.dimen.fold_folder_picker_larges_screen_width) : DeviceConfigs.getScreenWidth();
        int newSize = Math.min((screenWidthPx - getResources().getDimensionPixelSize(R.dimen.folder_picker_margin_left) * 2 -
                getResources().getDimensionPixelSize(R.dimen.folder_border_layout_padding) * 6) / 3, getResources().getDimensionPixelSize(R.dimen.folder_picker_folder_bg_width));
        updateSelectBorderLayoutParams(mDefaultFolderSelectBorder, newSize);
        updateSelectBorderLayoutParams(mBigFolderSelectBorder2x2_4, newSize);
        updateSelectBorderLayoutParams(mBigFolderSelectBorder2x2_9, newSize);
    }

    /**
     * Writes the same value to width and height, so each border stays square.
     */
    private void updateSelectBorderLayoutParams(FixedAspectRatioLottieAnimView view, int newSize) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = newSize;
        layoutParams.height = newSize;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Binds every view and listener; later setup reads these fields and throws if they are still
     * null.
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
        mVisualCheckGroup = findViewById(R.id.visual_check_group);
        mDefaultFolderName = findViewById(R.id.default_folder_name);
        mBigFolderName2x2_4 = findViewById(R.id.big_folder_name);
        mBigFolderName2x2_9 = findViewById(R.id.big_folder_name_2x2_9);
        mVisualCheckGroup.setOnCheckedChangeListener(this);
        mDefaultFolderCheckBox = findViewById(R.id.default_folder_check_box);
        mBigFolderCheckBox2x2_4 = findViewById(R.id.big_folder_check_box);
        mBigFolderCheckBox2x2_9 = findViewById(R.id.big_folder_check_box_2x2_9);

        mDefaultFolderSelectBorder = findViewById(R.id.default_folder_select_border);
        mBigFolderSelectBorder2x2_4 = findViewById(R.id.big_folder_select_border);
        mBigFolderSelectBorder2x2_9 = findViewById(R.id.big_folder_select_border_2x2_9);

        mFolderPickerSelectBigFolderImg2x2_9 = findViewById(R.id.folder_picker_select_big_folder_img_2x2_9);
        mFolderPickerSelectBigFolderImg2x2_4 = findViewById(R.id.folder_picker_select_big_folder_img);
        mFolderPickerSelectBigFolderBg = findViewById(R.id.folder_picker_select_big_folder_bg);
        mFolderPickerSelectDefaultFolderImg = findViewById(R.id.folder_picker_select_default_folder_img);
        mFolderPickerSelectDefaultFolderImg.setInFolderSheet();
        mFolderPickerSelectDefaultFolderBg = findViewById(R.id.folder_picker_select_default_folder_bg);
        mFolderPickerAppPredictExposed = findViewById(R.id.folder_picker_app_predict);
        mFolderPickerAppPredictExposed.setOnClickListener(this);
        mFolderPickerAppPredictTitle = findViewById(R.id.folder_picker_app_predict_title);
        mAppPredictSlidingButton = findViewById(R.id.app_predict_sliding_button);
        mSplitLine = findViewById(R.id.split_line);
        // The listener is registered before the initial setChecked, so if that call changes the
        // state, onCheckedChanged runs and reloads the big-folder previews.
        mAppPredictSlidingButton.setOnCheckedChangeListener(this);
        mAppPredictSlidingButton.setChecked(mFolderInfo.isAppPredictOpen());
        // Missing preference falls back to the uninitialized status value, which is also what
        // trackQuitFolderPicker uses, so an untouched preference reads as unchanged.
        mBeforeAppPredictButtonStatus = PreferenceUtils.getInt(getContext(), folderInfo.getAppPredictPreferenceKey(), AppPredictStatus.APP_PREDICT_UNINITIALIZED.getValue());
        initTitleAndRecommendAppsSwitchView();

        // Checks the box that matches the folder's current type; other types leave all boxes as
        // inflated.
        setCheckedBox(folderInfo.itemType);

        // The row is announced as a switch only for big layouts; type 2 does not support app
        // prediction here.
        setSwitchItemViewAccessibility(folderInfo.itemType != 2);
    }

    /**
     * Makes accessibility services announce the cancel image as a button.
     */
    private void initAccessibilityNode() {
        ViewCompat.setAccessibilityDelegate(mFolderPickerCancel, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(
                    View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Button.class.getName());
            }
        });
    }

    /**
     * When enabled the whole row acts as one labeled switch item; when disabled the row is hidden
     * from accessibility and only the sliding button itself stays exposed.
     */
    private void setSwitchItemViewAccessibility(boolean enable) {
        if (enable) {
            mFolderPickerAppPredictExposed.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            AccessibilityAdaptHelper.setSwitchItemViewAccessibility(mFolderPickerAppPredictExposed, getContext().getResources().getString(R.string.new_folder_picker_sliding_button_tab_text), mAppPredictSlidingButton);
        } else {
            mFolderPickerAppPredictExposed.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mAppPredictSlidingButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Sets up the title, rename field and clear button, then the recommended-apps row.
     */
    private void initTitleAndRecommendAppsSwitchView() {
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
        // This switch has no checked-change listener; its state is only read on OK by
        // setRecommendAppsSwitch.
        mRecommendAppsSlidingButton.setChecked(mFolderInfo.getRecommendController().isRecommendSwitchOn());
        setRecommendAppsRelativeLayoutVisibility();
    }

    /**
     * Any type other than 2, 21 or 22 is ignored, so mFolderType is never set to another value
     * here; otherwise exactly one of the three boxes ends up checked.
     */
    private void setCheckedBox(int folderType) {
        if (folderType != 2 && folderType != 21 && folderType != 22) {
            return;
        }

        mFolderType = folderType;
        mDefaultFolderCheckBox.setChecked(folderType == 2);
        mBigFolderCheckBox2x2_4.setChecked(folderType == 21);
        mBigFolderCheckBox2x2_9.setChecked(folderType == 22);
    }

    /**
     * Fills both the read-only title and the edit field with the current folder title and puts the
     * cursor after its last character.
     */
    private void setTextView() {
        mFolderTitle.setText(mFolderInfo.getTitle(getContext()));

        mFolderEditText.setText(mFolderInfo.getTitle(getContext()));
        mFolderEditText.setSelection(mFolderInfo.getTitle(getContext()).length());
        mFolderEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the clear button in step with each edit, including the empty text set by
                // the clear button.
                updateFolderNameTextClearByText(s);
            }
        });
        mFolderEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus || mFolderEditText.getVisibility() == View.VISIBLE) {
                    mFolderEditText.setBackground(getFolderSheetRenameTextSelected(getContext()));
                } else {
                    mFolderEditText.setBackground(getFolderSheetRenameTextBackground(getContext()));
                }
            }
        });
    }

    /**
     * Hides the row when the recommend controller does not allow the switch; otherwise exposes the
     * row to accessibility as one labeled switch.
     */
    private void setRecommendAppsRelativeLayoutVisibility() {
        if (!mFolderInfo.getRecommendController().canRecommendSwitchShow()) {
            mRecommendAppsRelativeLayout.setVisibility(View.GONE);
        } else {
            AccessibilityAdaptHelper.setSwitchItemViewAccessibility(mRecommendAppsRelativeLayout, getContext().getResources().getString(R.string.recommend_apps_switch_title), mRecommendAppsSlidingButton);
        }
    }

    /**
     * Cancel only closes. OK first applies the app-predict switch and registers or unregisters the
     * folder with the predict helper, refreshes the folder's previews and closes the sheet; after
     * that it converts the layout if it changed, then applies the new name and the recommend
     * switch.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.folder_picker_cancel) {
            handleClose(true);
        } else if (id == R.id.folder_picker_ok) {
            mFolderInfo.switchAppPredict(mAppPredictSlidingButton.isChecked());
            if (mAppPredictSlidingButton.isChecked()) {
                AppPredictHelper.Companion.getInstance(v.getContext()).addAppPredictListener(mFolderInfo);
            } else {
                AppPredictHelper.Companion.getInstance(v.getContext()).removeAppPredictListener(mFolderInfo);
            }
            mFolderInfo.refreshPreviewIcons();

            handleClose(true);
            // An unchanged layout skips conversion; a changed one hides the folder's icon on the
            // workspace before conversion starts.
            if (mFolderInfo.itemType != mFolderType) {
                mFolderInfo.getBuddyIconView().setAlpha(0f);
                ConvertSizeController.Companion.getInstance().convertFolderSize(mFolderInfo, mFolderType);
            }
            renameFolder();
            setRecommendAppsSwitch();
        } else if (id == R.id.folder_picker_app_predict) {
            // The row click toggles the switch, which goes through onCheckedChanged like a direct
            // tap; configAppPredict makes the row unclickable for type 2.
            mAppPredictSlidingButton.setChecked(!mAppPredictSlidingButton.isChecked());
        } else if (id == R.id.title) {
            // Tapping the title swaps it for the edit field, shows the clear button when text is
            // present, focuses the field and asks for the keyboard.
            mFolderTitle.setVisibility(View.GONE);
            mFolderEditText.setVisibility(View.VISIBLE);
            updateFolderNameTextClearByText(mFolderEditText.getText());
            mFolderEditText.requestFocus();
            MainThreadHelper.showKeyboardAsync(getContext(), mFolderEditText);
            isKeyboardShow = true;
        } else if (id == R.id.folder_name_text_clear) {
            // Setting null text empties the field, and afterTextChanged then hides the clear
            // button.
            mFolderEditText.setText(null);
        } else if (id == R.id.folder_picker_recommend_apps) {
            mRecommendAppsSlidingButton.setChecked(!mRecommendAppsSlidingButton.isChecked());
        }
    }

    /**
     * Maps the checked box id from the group to the matching layout switch; ids that match none of
     * the three are ignored.
     */
    @Override
    public void onCheckedChanged(VisualCheckGroup visualCheckGroup, int id) {
        if (mDefaultFolderCheckBox.getId() == id) {
            switchToDefaultFolder();
        } else if (mBigFolderCheckBox2x2_4.getId() == id) {
            switchToBigFolder2x2_4();
        } else if (mBigFolderCheckBox2x2_9.getId() == id) {
            switchToBigFolder2x2_9();
        }
    }

    /**
     * Hides both big previews, shows the 1x1 preview, forces app prediction off and records type
     * 2.
     */
    private void switchToDefaultFolder() {
        setBigFolderGone2x2_4();
        setBigFolderGone2x2_9();
        setDefaultFolderVisible();
        configAppPredict(false);
        setCheckedBox(2);
    }

    /**
     * Hides the shared big background in setBigFolderGone2x2_9 before setBigFolderVisible2x2_4
     * shows it again; the reverse order would leave the background hidden.
     */
    private void switchToBigFolder2x2_4() {
        setDefaultFolderGone();
        setBigFolderGone2x2_9();
        setBigFolderVisible2x2_4();
        configAppPredict(true);
        setCheckedBox(21);
    }

    /**
     * Same gone-then-visible order as the 2x2_4 switch, so the shared big background ends up
     * visible.
     */
    private void switchToBigFolder2x2_9() {
        setBigFolderGone2x2_4();
        setDefaultFolderGone();
        setBigFolderVisible2x2_9();
        configAppPredict(true);
        setCheckedBox(22);
    }

    /**
     * Enabling restores the switch from the folder's stored predict state, or off on international
     * builds; disabling forces it off. Either change of checked state reloads the big previews
     * through onCheckedChanged.
     */
    private void configAppPredict(boolean enable) {
        mFolderPickerAppPredictExposed.setClickable(enable);
        mAppPredictSlidingButton.setEnabled(enable);
        if (enable) {
            internationalNotSupportAppPredict();
        } else {
            mAppPredictSlidingButton.setChecked(enable);
        }

        setSwitchItemViewAccessibility(enable);
    }

    /**
     * Also runs when a drag is released in the upper half, so the sheet returns to its open state
     * after a partial drag.
     */
    public void handleOpen() {
        mIsOpen = true;
        mIsFolderSheetViewShow = true;
        ILauncher.Companion.getLauncher(getContext()).notifyBackGestureStatus();
        handleLauncherIconVisible(false);
        setLauncherBlurWithAnim();
    }

    /**
     * Closing always shows the launcher's child views again, whether or not the close is animated.
     */
    @Override
    protected void handleClose(boolean animate) {
        closeFolderSheet(animate);
        handleLauncherIconVisible(true);
    }

    /**
     * The keyboard is hidden before the flags are cleared and the view is removed.
     */
    private void closeFolderSheet(boolean animate) {
        if (isKeyboardShow) {
            MainThreadHelper.hideKeyboardAsync(getContext(), getWindowToken());
            isKeyboardShow = false;
        }
        mIsOpen = false;
        mIsFolderSheetViewShow = false;
        if (animate) {
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.folder_picker_anim_slide_out_bottom));
        }
        finalizeFolderSheetClose();
    }

    /**
     * The system bar is made transparent even when no launcher is found; the nav-bar update,
     * back-gesture notice, removal from the drag layer, blur restore and analytics need the
     * launcher and are skipped without it.
     */
    private void finalizeFolderSheetClose() {
        setNavigationBarOrStatusBarTransparent(getContext());

        ILauncher launcher = ILauncher.Companion.getLauncher(getContext());
        if (launcher == null) {
            return;
        }
        updateNavBarButtonState(false, "finalizeFolderSheetClose");
        launcher.notifyBackGestureStatus();

        launcher.getIDragLayer().getView().removeView(this);
        restoreLauncherBlurWithAnim();
        trackQuitFolderPicker();
    }

    /**
     * With needDark the nav-bar buttons are light-styled exactly when the device is not in dark
     * mode; without it they follow the state center's status-bar light-background flag, as used at
     * close.
     */
    private void updateNavBarButtonState(boolean needDark, String tag) {
        ILauncher launcher = ILauncher.Companion.getLauncher(getContext());
        if (launcher == null) {
            return;
        }
        boolean shouldLightNavigationBar = false;
        if (needDark) {
            shouldLightNavigationBar = !DeviceConfigs.isDarkMode();
        } else {
            shouldLightNavigationBar = IStateCenter.Companion.getInstance().getHasLightBgForStatusBar();
        }
        launcher.updateNavBarButtonState(shouldLightNavigationBar, tag);
    }

    /**
     * An unchanged layout reports the folder's own grid size; otherwise the chosen type maps to a
     * size, e.g. 21 gives "2*2", 22 gives "3*3" and 2 gives "1*1". The initial "1*1" is always
     * overwritten.
     */
    private String getFolderSizeByType() {
        String folderSize = "1*1";
        if (mFolderInfo.itemType == mFolderType) {
            folderSize = mFolderInfo.getFolderGridSize();
        } else {
            folderSize = (mFolderType == 22 ? "3*3" : mFolderType == 21 ? "2*2" : "1*1");
        }
        return folderSize;
    }

    /**
     * Always reports the back press as consumed after the parent handles it.
     */
    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        return true;
    }

    /**
     * Re-reads every themed drawable and color, because each getter picks its resource from the
     * dark-mode state at call time.
     */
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
        setBackgroundBasedOnDarkMode(mFolderPickerAppPredictExposed);
        setBackgroundBasedOnDarkMode(mRecommendAppsRelativeLayout);
    }

    /**
     * Loads the shared row background again so its theme-dependent resource is resolved anew.
     */
    private void setBackgroundBasedOnDarkMode(View view) {
        if (view != null) {
            Drawable drawable = AppCompatResources.getDrawable(getContext(),
                    R.drawable.launcher_menu_middle_item_bg);
            view.setBackground(drawable);
        }
    }

    /**
     * Colors the system bar only outside large-screen mode, where setFolderPickerLocation keeps it
     * transparent.
     */
    private void setFolderPickerDarkModeColor() {
        mFolderPickerDragLine.setImageDrawable(getFolderPickerDragLineDrawable(getContext()));
        mFolderPickerSelectWallpaperBg.setBackground(getFolderSheetWallpaperBg(getContext()));
        mDefaultFolderSelectBorder.setImageDrawable(getFolderSheetDefaultFolderBg(getContext()));
        mBigFolderSelectBorder2x2_4.setImageDrawable(getFolderSheetBigFolderBg(getContext()));
        mBigFolderSelectBorder2x2_9.setImageDrawable(getFolderSheetBigFolderBg2x2_9(getContext()));
        setBackground(getFolderSheetBackgroundDrawable(getContext()));
        updateNavBarButtonState(true, "setFolderPickerDarkModeColor");
        if (!IStateCenter.Companion.getInstance().isInFoldLargeScreenMode()) {
            setNavigationBarOrStatusBarColor(getContext());
        }
        mFolderPickerOk.setColorFilter(getFolderPickerTextColor(getContext()));
        mFolderPickerCancel.setColorFilter(getFolderPickerTextColor(getContext()));
        mFolderPickerTitle.setTextColor(getFolderPickerTitleColor(getContext()));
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
     * Reads the checked and unchecked colors through getColorFromTheme, stores them in the widget
     * and then applies whichever one matches the box's current check state. Any reflection failure
     * is printed and leaves the old colors.
     */
    private void handleVisualCheckedTextViewColorDarkModeSyncInternal(boolean isChecked, VisualCheckedTextView textView) {
        try {
            int selectedColor = getColorFromTheme(getContext(), R.color.navigation_bar_type_title_selected_color,
                    R.color.folder_picker_visual_check_textview_checked_text_color);
            int unselectedColor = getColorFromTheme(getContext(), miuix.visualcheck.R.color.visual_check_textview_unchecked_text_color,
                    R.color.folder_picker_visual_check_textview_unchecked_text_color);
            // The widget keeps its colors in private fields, so refresh them for the new theme.
            Field checkedColorField = VisualCheckedTextView.class.getDeclaredField("mCheckedColor");
            checkedColorField.setAccessible(true);
            checkedColorField.set(textView, selectedColor);
            Field uncheckedColorField = VisualCheckedTextView.class.getDeclaredField("mUncheckedColor");
            uncheckedColorField.setAccessible(true);
            uncheckedColorField.set(textView, unselectedColor);
            textView.setTextColor(isChecked ? selectedColor : unselectedColor);
        } catch (NoSuchFieldException | IllegalAccessException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from the fallback color read through this view's context, then replaces it with the
     * theme color unless that lookup throws.
     */
    private int getColorFromTheme(Context context, int themeId, int fallbackId) {
        int color = getContext().getColor(fallbackId);
        try {
            color = context.getTheme().getResources().getColor(themeId);
        } catch (Exception e) {
            Log.e(TAG, "Color find error");
        }
        return color;
    }

    /**
     * Reads the day/night SlidingButton style attributes and feeds them to the private helper of
     * each switch, then relayouts and redraws both switches. The attribute array is closed when
     * the block ends, even on an exception.
     */
    private void handleSlidingButtonColorDarkModeSyncInternal() {
        try (TypedArray a = getContext().getTheme().obtainStyledAttributes(R.style.Widget_SlidingButton_DayNight, miuix.slidingwidget.R.styleable.SlidingButton);) {
            Field field = SlidingButton.class.getDeclaredField("mHelper");
            field.setAccessible(true);
            SlidingButtonHelper appPredictHelper = (SlidingButtonHelper) field.get(mAppPredictSlidingButton);
            SlidingButtonHelper recommendAppsHelper = (SlidingButtonHelper) field.get(mRecommendAppsSlidingButton);
            appPredictHelper.initResource(getContext(), a);
            recommendAppsHelper.initResource(getContext(), a);
            mAppPredictSlidingButton.requestLayout();
            mAppPredictSlidingButton.invalidate();
            mRecommendAppsSlidingButton.requestLayout();
            mRecommendAppsSlidingButton.invalidate();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the app-predict switch reaches this callback. Turning it on refreshes the folder's
     * predicted app list before both big previews reload with the new flag.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == mAppPredictSlidingButton) {
            if (isChecked) {
                mFolderInfo.updateAppPredictList();
            }
            mFolderPickerSelectBigFolderImg2x2_4.loadItemIcons(mFolderInfo, mIconCache, isChecked, mSerialExecutor, true);
            mFolderPickerSelectBigFolderImg2x2_9.loadItemIcons(mFolderInfo, mIconCache, isChecked, mSerialExecutor, true);
        }
    }

    /**
     * The big background drawable is set for every type, but only the preview for the current type
     * is filled and shown here; initOtherPreviewIcon fills the rest.
     */
    private void initPreviewIcon() {
        mFolderPickerSelectBigFolderBg.setBackground(new FolderIcon4x4NormalBackgroundDrawable(getContext(), false));
        if (mFolderInfo.itemType == 21) {
            initFolderPreviewIcon2x2_4();
            setDefaultFolderGone();
            setBigFolderGone2x2_9();
            setBigFolderVisible2x2_4();
        } else if (mFolderInfo.itemType == 22) {
            initFolderPreviewIcon2x2_9();
            setDefaultFolderGone();
            setBigFolderGone2x2_4();
            setBigFolderVisible2x2_9();
        } else {
            mFolderPickerSelectDefaultFolderImg.loadItemIcons(mFolderInfo, mIconCache, mSerialExecutor);
            setDefaultFolderVisible();
            setBigFolderGone2x2_4();
            setBigFolderGone2x2_9();
        }
    }

    /**
     * Skips work if the folder is unset or the sheet is already detached, then fills only the two
     * containers that initPreviewIcon did not, so each container is filled once per init.
     */
    private void initOtherPreviewIcon() {
        if (null == mFolderInfo) return;
        if (!isAttachedToWindow()) return;
        if (mFolderInfo.itemType != 2) {
            mFolderPickerSelectDefaultFolderImg.loadItemIcons(mFolderInfo, mIconCache, mSerialExecutor);
        }
        if (mFolderInfo.itemType != 21) {
            initFolderPreviewIcon2x2_4();
        }

        if (mFolderInfo.itemType != 22) {
            initFolderPreviewIcon2x2_9();
        }
    }

    /**
     * Adds one preview view per folder item, at most 7: a folder with 5 items gets 5 views and one
     * with 20 gets 7.
     */
    private void initFolderPreviewIcon2x2_4() {
        int count = Math.min(7, mFolderInfo.count());
        for (int i = 0; i < count; i++) {
            FolderPreviewIconView previewIcon = new FolderPreviewIconView(getContext());
            mFolderPickerSelectBigFolderImg2x2_4.addPreView(previewIcon);
        }

        mFolderPickerSelectBigFolderImg2x2_4.setFolderIconPlaceholderDrawableMatchingWallpaperColor();
        mFolderPickerSelectBigFolderImg2x2_4.loadItemIcons(mFolderInfo, mIconCache,
                mAppPredictSlidingButton.isChecked(), mSerialExecutor, false);
    }

    /**
     * Same as the 2x2_4 preview but capped at 12 views: 20 items give 12 views.
     */
    private void initFolderPreviewIcon2x2_9() {
        int count = Math.min(12, mFolderInfo.count());
        for (int i = 0; i < count; i++) {
            FolderPreviewIconView previewIcon = new FolderPreviewIconView(getContext());
            mFolderPickerSelectBigFolderImg2x2_9.addPreView(previewIcon);
        }

        mFolderPickerSelectBigFolderImg2x2_9.setFolderIconPlaceholderDrawableMatchingWallpaperColor();
        mFolderPickerSelectBigFolderImg2x2_9.loadItemIcons(mFolderInfo, mIconCache,
                mAppPredictSlidingButton.isChecked(), mSerialExecutor, false);
    }

    /**
     * Only disables and unchecks the predict switch for non-big folders; a false argument changes
     * nothing.
     */
    private void isDefaultFolder(boolean isDefaultFolder) {
        if (isDefaultFolder) {
            mFolderPickerAppPredictExposed.setClickable(false);
            mAppPredictSlidingButton.setEnabled(false);
            mAppPredictSlidingButton.setChecked(false);
        }
    }

    /**
     * The 1x1 background is rebuilt each time it is shown, so it follows the current theme.
     */
    private void setDefaultFolderVisible() {
        mFolderPickerSelectDefaultFolderBg.setBackground(getFolderPickerSelectDefaultFolderBg());
        mFolderPickerSelectDefaultFolderBg.setVisibility(View.VISIBLE);
        mFolderPickerSelectDefaultFolderImg.setVisibility(View.VISIBLE);
    }

    private void setDefaultFolderGone() {
        mFolderPickerSelectDefaultFolderBg.setVisibility(View.GONE);
        mFolderPickerSelectDefaultFolderImg.setVisibility(View.GONE);
    }

    /**
     * mFolderPickerSelectBigFolderBg is shared by both big layouts, so the last call on it decides
     * whether it shows.
     */
    private void setBigFolderVisible2x2_4() {
        mFolderPickerSelectBigFolderBg.setVisibility(View.VISIBLE);
        mFolderPickerSelectBigFolderImg2x2_4.setVisibility(View.VISIBLE);
    }

    private void setBigFolderGone2x2_4() {
        mFolderPickerSelectBigFolderBg.setVisibility(View.GONE);
        mFolderPickerSelectBigFolderImg2x2_4.setVisibility(View.GONE);
    }

    private void setBigFolderVisible2x2_9() {
        mFolderPickerSelectBigFolderBg.setVisibility(View.VISIBLE);
        mFolderPickerSelectBigFolderImg2x2_9.setVisibility(View.VISIBLE);
    }

    private void setBigFolderGone2x2_9() {
        mFolderPickerSelectBigFolderBg.setVisibility(View.GONE);
        mFolderPickerSelectBigFolderImg2x2_9.setVisibility(View.GONE);
    }

    /**
     * Attached to the drag line. On a move the offset is rawY - downY - eventY, e.g. downY 1500,
     * eventY 20 and rawY 1700 give 180 px; a positive offset moves the sheet down, anything else
     * pins it at 0, so it cannot be dragged up.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int halfScreenHeight = DeviceConfigs.getDeviceHeight() / 2;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                eventY = event.getY();
                mTranslationY = getTranslationY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = event.getRawY();
                if (moveY - downY - eventY > 0) {
                    setTranslationY(event.getRawY() - downY - eventY);
                } else {
                    setTranslationY(0);
                }
                break;
            // A cancelled gesture is judged by the last move position, and only while the sheet is
            // marked open.
            case MotionEvent.ACTION_CANCEL:
                if (mIsFolderSheetViewShow) {
                    closeOrOpenPickerByTouch(moveY, halfScreenHeight);
                }
                break;
            case MotionEvent.ACTION_UP:
                closeOrOpenPickerByTouch(event.getRawY(), halfScreenHeight);
                break;

        }

        // Consumes every event so the drag line keeps receiving the whole gesture.
        return true;
    }

    /**
     * Compares a raw Y with half the device height: with a 2400 px height, a release at 1300
     * closes the sheet, and one at 1000 restores the down-time translation and reopens.
     */
    private void closeOrOpenPickerByTouch(float moveY, int halfScreenHeight) {
        if (moveY > halfScreenHeight) {
            handleClose(true);
        } else {
            setTranslationY(mTranslationY);
            handleOpen();
        }
    }

    /**
     * Restores the switch from the folder's stored predict state, or forces it off on
     * international builds.
     */
    private void internationalNotSupportAppPredict() {
        if (Build.IS_INTERNATIONAL_BUILD) {
            mAppPredictSlidingButton.setChecked(false);
        } else {
            mAppPredictSlidingButton.setChecked(mFolderInfo.isAppPredictOpen(true));
        }
    }

    /**
     * Light or dark wallpaper preview background, picked at call time by getDrawableWithTheme.
     */
    public Drawable getFolderSheetWallpaperBg(Context context) {
        return getDrawableWithTheme(context, R.drawable.ic_folder_picker_wallpaper_light,
                R.drawable.ic_folder_picker_wallpaper_dark);
    }

    public Drawable getFolderSheetDefaultFolderBg(Context context) {
        return getDrawableWithTheme(context, R.drawable.ic_default_folder_select_border_bg,
                R.drawable.ic_default_folder_select_border_bg_dark);
    }

    public Drawable getFolderSheetBigFolderBg(Context context) {
        return getDrawableWithTheme(context, R.drawable.ic_big_folder_select_border_bg,
                R.drawable.ic_big_folder_select_border_bg_dark);
    }

    private Drawable getFolderSheetBigFolderBg2x2_9(Context context) {
        return getDrawableWithTheme(context, R.drawable.ic_big_folder_2x2_9_select_border_bg,
                R.drawable.ic_big_folder_2x2_9_select_border_bg_dark);
    }

    /**
     * Picks between the fold large-screen and normal rounded background, each in a light and a
     * dark variant.
     */
    public Drawable getFolderSheetBackgroundDrawable(Context context) {
        return getDrawableWithTheme(context,
                IStateCenter.Companion.getInstance().isInFoldLargeScreenMode() ? R.drawable.fold_device_folder_picker_radius_bg_light
                        : R.drawable.folder_picker_radius_bg_light,
                IStateCenter.Companion.getInstance().isInFoldLargeScreenMode() ? R.drawable.fold_device_folder_picker_radius_bg_dark
                        : R.drawable.folder_picker_radius_bg_dark);
    }

    /**
     * Theme-dependent color used for the navigation or status bar while the sheet is shown.
     */
    public int getNavigationBarColor(Context context) {
        return getColorWithTheme(context, R.color.folder_picker_color_light,
                R.color.folder_picker_color_dark);
    }

    /**
     * Chooses by DeviceConfigs.isDarkMode at each call, so callers must call again after a theme
     * change.
     */
    private int getColorWithTheme(Context context, int lightColorId, int darkColorId) {
        return DeviceConfigs.isDarkMode() ? ContextCompat.getColor(context, darkColorId)
                : ContextCompat.getColor(context, lightColorId);
    }

    /**
     * Same dark-mode choice as getColorWithTheme, for drawables.
     */
    private Drawable getDrawableWithTheme(Context context, int lightDrawableId,
                                          int darkDrawableId) {
        return DeviceConfigs.isDarkMode() ? ContextCompat.getDrawable(context,
                darkDrawableId) : ContextCompat.getDrawable(context, lightDrawableId);
    }

    /**
     * Blurs the launcher when the sheet opens; restoreLauncherBlurWithAnim undoes it at close.
     */
    private void setLauncherBlurWithAnim() {
        IBlurHelper.Companion.getInstance().fastBlurWhenEnterFolderPicker(1f, true, 280);
    }

    public void restoreLauncherBlurWithAnim() {
        IBlurHelper.Companion.getInstance().fastBlurWhenExitFolderPicker(0f, true, 280);
    }

    /**
     * Hidden on open and shown again on every close.
     */
    private void handleLauncherIconVisible(boolean isVisible) {
        ILauncher.Companion.getInstance().setLauncherChildViewVisible(isVisible);
    }

    /**
     * Repositions the sheet, re-applies the blur and resizes the selection borders for the new
     * screen size.
     */
    @Override
    public void onScreenSizeChange() {
        setFolderPickerLocation();
        setLauncherBlurWithAnim();
        updateSelectBorderLayoutParams();
    }

    /**
     * Registered on attach and removed on detach, so only an attached sheet reacts to launcher
     * state changes.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IStateCenter.Companion.getInstance().getLauncherStateManager().addStateListener(listener);
    }

    /**
     * Also cancels the posted preview task, which would otherwise still run once after detach
     * unless its own attach check stopped it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The state manager is gone once the launcher is destroyed.
        if (IStateCenter.Companion.getInstance().getLauncherStateManager() != null) {
            IStateCenter.Companion.getInstance().getLauncherStateManager().removeStateListener(listener);
        }
        if (null != mPendingInitTask) {
            removeCallbacks(mPendingInitTask);
            mPendingInitTask = null;
        }
    }

    /**
     * Created with the view and registered in onAttachedToWindow.
     */
    StateListener listener = new StateListener() {
        @Override
        public void onStateTransitionStart(ILauncherState toState) {
            // Any move away from the normal launcher state closes the sheet at once without
            // animation. The system bar is reset and the launcher child views are shown again.
            if (!toState.isNormal()) {
                handleClose(false);
                setNavigationBarOrStatusBarTransparent(getContext());
            }
        }

        @Override
        public void onStateTransitionComplete(ILauncherState finalState) {
        }
    };

    /**
     * Reports "true" when the stored app-predict preference differs from its value at init;
     * international builds always report "false". It passes the folder's grid size together with
     * the size chosen in the sheet.
     */
    public void trackQuitFolderPicker() {
        String hasSwitchStatus = "false";
        if (!Build.IS_INTERNATIONAL_BUILD) {
            hasSwitchStatus = PreferenceUtils.getInt(getContext(), mFolderInfo.getAppPredictPreferenceKey(),
                    AppPredictStatus.APP_PREDICT_UNINITIALIZED.getValue()) != mBeforeAppPredictButtonStatus
                    ? "true" : "false";
        }
        FolderAnalyticalDataCollector.trackQuitFolderPicker(mFolderInfo.getFolderGridSize(), getFolderSizeByType(),
                hasSwitchStatus);
    }

    /**
     * Devices with a navigation bar get it colored with contrast enforcement on; devices without
     * one get the status bar colored instead.
     */
    private void setNavigationBarOrStatusBarColor(Context context) {
        if (DeviceConfigs.isHasNavigationBar()) {
            ContextProvider.INSTANCE.getActivity().getWindow().setNavigationBarContrastEnforced(true);
            ContextProvider.INSTANCE.getActivity().getWindow().setNavigationBarColor(getNavigationBarColor(context));
        } else {
            ContextProvider.INSTANCE.getActivity().getWindow().setStatusBarColor(getNavigationBarColor(context));
        }
    }

    /**
     * Mirror of setNavigationBarOrStatusBarColor: transparent bar, and contrast enforcement off
     * when a navigation bar exists.
     */
    public void setNavigationBarOrStatusBarTransparent(Context context) {
        if (DeviceConfigs.isHasNavigationBar()) {
            ContextProvider.INSTANCE.getActivity().getWindow().setNavigationBarContrastEnforced(false);
            ContextProvider.INSTANCE.getActivity().getWindow().setNavigationBarColor(getResources().getColor(R.color.transparent));
        } else {
            ContextProvider.INSTANCE.getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        }
    }

    private int getFolderPickerTextColor(Context context) {
        return getColorWithTheme(context, R.color.ui_mode_text, R.color.alpha95white);
    }

    private int getFolderPickerTitleColor(Context context) {
        return getColorWithTheme(context, R.color.alpha80black, R.color.alpha80white);
    }

    private Drawable getFolderPickerDragLineDrawable(Context context) {
        return getDrawableWithTheme(context, R.drawable.ic_folder_picker_drag_line_light,
                R.drawable.ic_folder_picker_drag_line_dark);
    }

    /**
     * The dark 1x1 icon is used only in MIUI launcher builds in dark mode; alpha 255 makes the
     * drawable fully opaque whatever alpha it had.
     */
    private Drawable getFolderPickerSelectDefaultFolderBg() {
        boolean isMiuiLauncherDarkMode = BuildConfigUtils.isMiuiLauncher() && DeviceConfigs.isDarkMode();
        Drawable mFolderDrawable = FolderUtils.INSTANCE.getIconFolder1x1(getContext(), isMiuiLauncherDarkMode);
        mFolderDrawable.setAlpha(255);
        return mFolderDrawable;
    }

    private Drawable getFolderSheetRenameTextBackground(Context context) {
        return getDrawableWithTheme(context, R.drawable.folder_picker_edit_text_background,
                R.drawable.folder_picker_edit_text_background_dark);
    }

    private Drawable getFolderSheetRenameTextSelected(Context context) {
        return getDrawableWithTheme(context, R.drawable.folder_picker_edit_text_selected_light,
                R.drawable.folder_picker_edit_text_selected_dark);
    }

    private Drawable getFolderSheetTextClearDrawable(Context context) {
        return getDrawableWithTheme(context, R.drawable.ic_folder_picker_name_clear_light,
                R.drawable.ic_folder_picker_name_clear_dark);
    }

    /**
     * Compares the edited text with the folder's stored edit text and, only when they differ, sets
     * the new title and marks the name as user-changed.
     */
    private void renameFolder() {
        CharSequence oldTitle = mFolderInfo.getEditText();
        String newTitle = mFolderEditText.getText().toString();
        if (!TextUtils.equals(oldTitle, newTitle)) {
            mFolderInfo.setTitle(newTitle, getContext());
            mFolderInfo.setUserChangeFolderNameStatus(true);
        }
    }

    /**
     * Writes the recommend switch to the controller only when it differs from the stored state.
     */
    private void setRecommendAppsSwitch() {
        boolean oldStatus = mFolderInfo.getRecommendController().isRecommendSwitchOn();
        boolean newStatus = mRecommendAppsSlidingButton.isChecked();
        if (oldStatus != newStatus) {
            mFolderInfo.getRecommendController().setRecommendSwitchOn(newStatus);
        }
    }

    /**
     * Reads the static flag, so it reflects whichever sheet instance opened or closed last.
     */
    public static boolean isFolderSheetViewShow() {
        return mIsFolderSheetViewShow;
    }

    /**
     * Never intercepts touches at the controller level; touches reach the sheet's own views.
     */
    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Matches when the requested type mask shares any bit with getFolderSheetType.
     */
    @Override
    protected boolean isOfType(int type) {
        return (type & FolderSheet.getFolderSheetType()) != 0;
    }

    /**
     * Only acts on an attached, open sheet: leaves rename mode by showing the title again, hiding
     * and unfocusing the edit field and hiding the clear button.
     */
    public void resetSheetStatus() {
        if (!this.isAttachedToWindow() || !mIsFolderSheetViewShow) {
            return;
        }
        Log.i(TAG, "SCREEN_OFF trigger");
        if (null != mFolderTitle) mFolderTitle.setVisibility(View.VISIBLE);
        if (null != mFolderEditText) {
            mFolderEditText.setVisibility(View.GONE);
            mFolderEditText.clearFocus();
        }
        mFolderNameTextClear.setVisibility(View.GONE);
    }

    /**
     * The clear button shows only while the edit field is visible and holds text.
     */
    private void updateFolderNameTextClearByText(CharSequence s) {
        if (mFolderNameTextClear == null) {
            return;
        }
        if (TextUtils.isEmpty(s) || mFolderEditText.getVisibility() != View.VISIBLE) {
            mFolderNameTextClear.setVisibility(View.GONE);
        } else {
            mFolderNameTextClear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * "folder_sheet_init" expects a FolderInfo as its first parameter; other actions are ignored.
     */
    @Override
    public void handle(String action, Object... params) {
        if ("folder_sheet_init".equals(action)) {
            init((FolderInfo) params[0]);
        } else if ("folder_sheet_handle_open".equals(action)) {
            handleOpen();
        }
    }

    /**
     * Single-bit flag tested by isOfType.
     */
    public static int getFolderSheetType() {
        return 4096;
    }
}
