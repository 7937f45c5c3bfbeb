/*
 * Builds the home-screen settings menu from its inflated layout, and the Launcher found for this
 * view carries out each action. onFinishInflate binds every row; tapping a row only flips its
 * sliding switch, and the switch's checked listener writes the matching system setting and records
 * analytics. Cell-size buttons carry their size text as a tag, and clicking one parses the tag and
 * applies that grid. onShow and the refresh methods read the settings back into the switches and
 * the selected cell button, since the view saves no state of its own.
 */
package com.miui.home.launcher;

import com.miui.home.state.api.EditStateChangeReason;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.miui.home.R;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.common.ui.ViewFunctions;
import com.miui.home.common.utils.DeviceType;
import com.miui.home.launcher.compat.LauncherStyleCompat;
import com.miui.home.launcher.util.noword.NoWordSettingHelper;
import com.miui.home.launcher.util.noword.NoWordSettingHelperKt;
import com.miui.launcher.utils.MiuiSettingsUtils;

import java.util.ArrayList;

import miuix.slidingwidget.widget.SlidingButton;

/**
 * Home settings menu. Its top and bottom paddings are taken from
 * {@link LauncherStyleCompat}.
 *
 * @see Launcher
 * @see LauncherStyleCompat
 */
public class LauncherMenu extends LinearLayout {

    /**
     * Looked up once in the constructor and used by every click handler; nothing here checks it
     * for null.
     */
    private Launcher mLauncher;
    private LinearLayout mNoWordSetting;
    private LinearLayout mMenuTransEffect;
    private LinearLayout mDefaultScreenPreview;
    private SlidingButton mNoWordSlidingButton;
    private LinearLayout mCellsSetting;
    private SlidingButton mAutoFillSlidingButton;
    private LinearLayout mAutoFill;
    //Cell Type Buttons
    private Button mCellType1;
    private Button mCellType2;
    private Button mCellType3;
    private  LinearLayout mLock;
    private SlidingButton mLockSlidingButton;
    private LinearLayout mMore;
    /**
     * The constructor's context; used for setting writes, the cells-entry check and starting the
     * settings activity.
     */
    private Context mContext;

    public LauncherMenu(Context context) {
        this(context, null);
    }

    public LauncherMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        // Resolved at construction, so the Launcher must already be reachable from this context
        // when the view is inflated.
        mLauncher = Launcher.getLauncher(this);
        LauncherStyleCompat styleCompat = LauncherStyleCompat.getInstance(context);
        ViewFunctions.setViewPaddingTop(this, styleCompat.getLauncherDialogPaddingTop());
        ViewFunctions.setViewPaddingBottom(this, styleCompat.getLauncherDialogPaddingBottom());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNoWordSetting = (LinearLayout) findViewById(R.id.menu_no_word);
        mMenuTransEffect = findViewById(R.id.menu_trans_effect);
        // Foldables never show the scroll-transition row; it gets its listener and background
        // below but stays gone.
        if(DeviceConfig.getDeviceType() == DeviceType.FOLDABLE_DEVICE){
            mMenuTransEffect.setVisibility(View.GONE);
        }
        mDefaultScreenPreview = findViewById(R.id.menu_default_screen_preview);
        mCellsSetting = (LinearLayout)findViewById(R.id.menu_cells_setting);
        mAutoFill = (LinearLayout) findViewById(R.id.menu_auto_fill);
        mLock = (LinearLayout)findViewById(R.id.menu_lock);
        mMore = (LinearLayout) findViewById(R.id.menu_more);
        mNoWordSlidingButton = (SlidingButton) findViewById(R.id.no_word_sliding_button);
        mAutoFillSlidingButton = (SlidingButton)findViewById(R.id.auto_fill_sliding_button);
        mLockSlidingButton = (SlidingButton)findViewById(R.id.lock_sliding_button);

        // Checked once at inflate, so the row's visibility and both no-word listeners stay as
        // decided here for the life of the view.
        boolean supportNoWord = NoWordSettingHelperKt.isNoWordAvailable();
        if (!supportNoWord) {
            mNoWordSetting.setVisibility(GONE);
        } else {
            mNoWordSetting.setVisibility(VISIBLE);
        }

        if (supportNoWord) {
            // The row only toggles the switch; the switch's listener at the checked-change step
            // does the real work, so a tap and a slide share one path.
            mNoWordSetting.setOnClickListener(view -> {
                mNoWordSlidingButton.setChecked(!mNoWordSlidingButton.isChecked());
            });
        }
        mMenuTransEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the transition menu first, then hides this menu.
                mLauncher.showTransitionMenu();
                mLauncher.showMenu(false);
                AnalyticalDataCollector.trackHomeSettingSubClicked("screen_scroll");
            }
        });

        mDefaultScreenPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLauncher.showDefaultScreenPreviewView(true);
                mLauncher.showMenu(false);
                AnalyticalDataCollector.trackHomeSettingSubClicked("set_default_screen");
            }
        });

        mAutoFill.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAutoFillSlidingButton.setChecked(!mAutoFillSlidingButton.isChecked());
            }
        });

        mLock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              mLockSlidingButton.setChecked(!mLockSlidingButton.isChecked());
            }
        });

        if (supportNoWord) {
            mNoWordSlidingButton.setOnCheckedChangeListener((v, b) -> {
                // Returns early when the new state already matches the stored mode, so syncing the
                // switch from settings (initCellSetting, onShow, refresh) does not start a mode
                // switch.
                if (b == Utilities.isNoWordModel()) {
                    return;
                }

                // Marks the switch as in progress and asks the Launcher for editing state 7 before
                // the setting is written.
                NoWordSettingHelper.INSTANCE.setSwitchingNoWordModel(true);
                mLauncher.setEditingState(7, null, new EditStateChangeReason("event_finish_button"));

                MiuiSettingsUtils.putBooleanToSystem(mContext.getContentResolver(), "miui_home_no_word_model", b);
                AnalyticalDataCollector.trackHomeSettingNoWord(b);
            });
        }

        // Has no guard like the no-word listener: when a sync from settings changes the switch,
        // this writes the value just read back and also starts or stops shake monitoring.
        mLockSlidingButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                MiuiSettingsUtils.putBooleanToSystem(mContext.getContentResolver(),
                        "miui_home_lock_screen_cells", checked);
                // Locked cells stop shake monitoring; unlocking starts it again.
                if(checked){
                    mLauncher.getShakeMonitor().stopMonitorIfNeed();
                }else {
                    mLauncher.getShakeMonitor().startMonitorIfNeed(null);
                }
                AnalyticalDataCollector.trackHomeSettingSubLockLayout(checked);
            }
        });

        mAutoFillSlidingButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                MiuiSettingsUtils.putBooleanToSystem(mContext.getContentResolver(),
                        "miui_home_enable_auto_fill_empty_cells", checked);
                AnalyticalDataCollector.trackHomeSettingSubAutoFill(checked);
            }
        });

        // Must run after the sliding buttons are found above, because it sets their checked
        // states.
        initCellSetting();

        mMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLauncher.showMenu(false);
                Intent intent = new Intent("com.miui.home.Setting");
                // Opens settings in a fresh task that is cleared first and kept out of recents;
                // the menu is hidden before the launch.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                );
                mContext.startActivity(intent);
                AnalyticalDataCollector.trackHomeSettingSubClicked("more_settings");
            }
        });

        int cornerRadius = Utilities.getMiuiDialogCornerRadius(getContext());
        Utilities.changeDrawableRadius(mMenuTransEffect.getBackground(), cornerRadius, 0);

        // MIUI 10 shows dividers between rows and gives the transition row a bottom-module
        // background; other versions show no dividers and use a blurred background.
        if(Utilities.IS_MIUI_10){
            setShowDividers(SHOW_DIVIDER_MIDDLE);
            mMenuTransEffect.setBackgroundResource(R.drawable.modulebg_bottom);
        }else {
            setShowDividers(SHOW_DIVIDER_NONE);
            mMenuTransEffect.setBackgroundResource(R.drawable.big_module_bg_blur);
        }
   }

   /**
    * Fills the cell-size buttons from the options for the current launcher and wires one shared
    * click listener to all three. With fewer than two options the button texts and tags are left
    * as they were, so isCellSettingInited stays false. With two options button 3 is hidden with a
    * null tag. With three or more, button 3 shows only in no-word mode. The switches are synced at
    * the end whatever the branch.
    */
   private void initCellSetting(){
       if(DeviceConfig.needShowCellsEntry(mContext)) {
           mCellsSetting.setVisibility(View.VISIBLE);
           //Init Menu Cell Setting
           mCellType1 = (Button) findViewById(R.id.cell_type_1);
           mCellType2 = (Button) findViewById(R.id.cell_type_2);
           mCellType3 = (Button) findViewById(R.id.cell_type_3);
           ArrayList<CharSequence> cellOptions = ScreenUtils.getScreenCellsSizeOptions(mLauncher);
           if (cellOptions.size() > 1) {
               //At least two cells options, so we need the two buttons
               mCellType1.setText(cellOptions.get(0));
               mCellType1.setTag(cellOptions.get(0));
               mCellType2.setText(cellOptions.get(1));
               mCellType2.setTag(cellOptions.get(1));
               if (cellOptions.size() >= 3 && Utilities.isNoWordModel()) {
                   mCellType3.setVisibility(View.VISIBLE);
                   mCellType3.setText(cellOptions.get(2));
                   mCellType3.setTag(cellOptions.get(2));
               } else {
                   mCellType3.setVisibility(View.GONE);
                   mCellType3.setTag(null);
               }
               // Selection is marked only among the first two buttons here.
               setSelectedCellType(new View[]{mCellType1, mCellType2});
           }
           View.OnClickListener listener = new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // Ignores clicks that arrive while the menu is not on screen.
                   if (!isShown()) {
                       return;
                   }
                   // A locked grid blocks any change and shows a toast instead.
                   if(Utilities.isScreenCellsLocked()) {
                       Utilities.showScreenLockedToast(mLauncher);
                       return ;
                   }
                   // A null tag means a hidden third button or a button that was never filled.
                   if (v.getTag() == null) {
                       return;
                   }
                   String value = v.getTag().toString();
                   int[] cellCount = new int[2];
                   if (!ScreenUtils.parseCellsSize(value, cellCount)) {
                       return;
                   }
                   // Picking the size already in use does nothing, so the launcher is not told of
                   // a change.
                   if (cellCount[0] == DeviceConfig.getCellCountX() && cellCount[1] == DeviceConfig.getCellCountY()) {
                       return;
                   }
                   // Stores the new grid, lets the Launcher rebuild for it, then moves the
                   // selection to the button that now matches.
                   DeviceConfig.setScreenCells(mLauncher, cellCount[0], cellCount[1]);
                   mLauncher.onScreenCellsChanged();
                   setSelectedCellType(new View[]{mCellType1, mCellType2, mCellType3});
               }
           };
           mCellType1.setOnClickListener(listener);
           mCellType2.setOnClickListener(listener);
           mCellType3.setOnClickListener(listener);
       }else{
           mCellsSetting.setVisibility(View.GONE);
       }
       //Init AutoFill, Lock and NoWord Switch States
       mAutoFillSlidingButton.setChecked(Utilities.enableAutoFillEmpty());
       mLockSlidingButton.setChecked(Utilities.isScreenCellsLocked());
       if(mNoWordSetting.getVisibility() == View.VISIBLE) {
           mNoWordSlidingButton.setChecked(Utilities.isNoWordModel());
       }
   }

    /** Builds the cell-size choices again, since the options follow the current grid and mode. */
    public void refreshCellSetting() {
        initCellSetting();
    }

    /** Syncs the no-word switch and the selected cell size with the current settings. */
    public void refreshNoWordAndCellSetting() {
        if (mNoWordSetting.getVisibility() == View.VISIBLE) {
            mNoWordSlidingButton.setChecked(Utilities.isNoWordModel());
        }
        // mCellType1 is set only after initCellSetting ran with the cells entry shown; before that
        // there are no buttons to mark.
        if (mCellType1 != null) {
            setSelectedCellType(new View[]{mCellType1, mCellType2, mCellType3});
        }
    }

   /**
    * Clears every button, then selects each one whose tag parses to the current grid. Example:
    * with the grid at 4 by 6 and button 2's tag parsing to {4, 6}, only button 2 ends selected.
    * Null tags are skipped, but a tag that fails to parse ends the loop, leaving later buttons
    * cleared. One array is reused for each parse.
    */
   private void setSelectedCellType(View[] buttons){
        if(buttons == null){
            return ;
        }
       int[] cellCount = new int[2];
        for(int i = 0;i < buttons.length;i++) {
            buttons[i].setSelected(false);
            if(buttons[i].getTag() == null){
                continue;
            }
            if (!ScreenUtils.parseCellsSize(buttons[i].getTag().toString(), cellCount)) {
                break;
            }
            if (cellCount[0] == DeviceConfig.getCellCountX() && cellCount[1] == DeviceConfig.getCellCountY()) {
                buttons[i].setSelected(true);
            }
        }
   }

    /**
     * Not calling super means child views, the switches included, neither save nor restore state;
     * onShow reads the real values from settings instead.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // The menu's view state is not saved.
    }

    /**
     * Called each time the menu is shown, so values changed elsewhere reach the switches and the
     * cell buttons.
     */
    public void onShow(){
       //Init AutoFill, Lock and NoWord Switch States
        mAutoFillSlidingButton.setChecked(Utilities.enableAutoFillEmpty());
        mLockSlidingButton.setChecked(Utilities.isScreenCellsLocked());
        if(mNoWordSetting.getVisibility() == View.VISIBLE) {
            mNoWordSlidingButton.setChecked(Utilities.isNoWordModel());
        }

        // Foldables hide the cells row even when the entry would otherwise be shown.
        if(!DeviceConfig.needShowCellsEntry(mContext) || DeviceConfig.isFoldDevice()){
           mCellsSetting.setVisibility(View.GONE);
        }else{
           // The first show builds the buttons; later shows only move the selection to the current
           // grid.
           if(!isCellSettingInited()){
               initCellSetting();
           }else{
               setSelectedCellType(new View[]{mCellType1, mCellType2, mCellType3});
           }
        }

        // Tablets hide the default-screen preview row on every show.
        if(Utilities.isPadDevice()){
            mDefaultScreenPreview.setVisibility(View.GONE);
        }
    }

    private boolean isCellSettingInited(){
        // The first button's tag is set only when initCellSetting found at least two options.
        return mCellType1.getTag() != null;
    }

    /** Told when the launcher's bottom sheet menu has been dismissed. */
    public interface DismissCallBack {
        void onDismiss();
    }
}
