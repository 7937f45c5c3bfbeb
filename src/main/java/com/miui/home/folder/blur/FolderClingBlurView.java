/*
 * A full-size background view that hosts the folder blur and follows folder open and close through
 * FolderOpenCloseCallback. After inflation it creates a FolderClingBlurController on itself. When
 * three-layer blur is supported, it measures itself larger than the device, adding space for the
 * sosc state, and it starts the controller's open or close animation before the folder's own
 * animation runs.
 */
package com.miui.home.folder.blur;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.state.api.IStateCenter;
import com.miui.launcher.sosc.module.SoscEvent;

/**
 * Background view whose blur follows folder open and close.
 */
public class FolderClingBlurView extends View implements FolderOpenCloseCallback {
    /**
     * Created in onFinishInflate; startFolderClingBlur dereferences it, so callbacks must not
     * arrive before inflation finishes.
     */
    public FolderClingBlurController mFolderClingBlurController;

    public FolderClingBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFolderClingBlurController = new FolderClingBlurController(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (BlurUtilities.isThreeLayerBlurSupported()) {
            SoscEvent soscEvent = IStateCenter.Companion.getInstance().getSoscEvent();
            // Ignores the parent's measure specs and scales the device size up. Example: a 1080 px
            // wide device gives round(1080 / 0.85499996) = 1263 plus the sosc width offset, and
            // the height gets soscEvent.minimizedSize added.
            setMeasuredDimension(Math.round(DeviceConfigs.getDeviceWidth(ContextProvider.INSTANCE.getActivity()) / 0.85499996f) +
                            getSoscBlurViewOffsetWidth(soscEvent),
                    Math.round(DeviceConfigs.getDeviceHeight(ContextProvider.INSTANCE.getActivity()) / 0.85499996f) +
                            soscEvent.minimizedSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private int getSoscBlurViewOffsetWidth(SoscEvent soscEvent) {
        // In fold large-screen mode with an active sosc state, widen by the screen width.
        if (DeviceConfigs.isInFoldDeviceLargeScreenMode(ContextProvider.INSTANCE.getActivity()) &&
                soscEvent.state != -1) {
            // Only in fold large-screen mode with a sosc state other than -1; otherwise no extra
            // width is added.
            return DeviceConfigs.getScreenWidth();
        }
        return 0;
    }

    @Override
    public boolean beforeFolderOpen() {
        return true;
    }

    @Override
    public void afterFolderOpenBeforeAnim(IFolderInfo folderInfo) {
        // Opening starts the blur before the folder's open animation begins.
        startFolderClingBlur(true);
    }

    @Override
    public void onFolderOpenAnimFinish() {

    }

    @Override
    public boolean beforeFolderClose(boolean isSos) {
        return true;
    }

    @Override
    public void afterFolderCloseBeforeAnim(boolean isEditMode) {
        // The editing flag passed in is not used here; the controller reads the editing state
        // itself.
        startFolderClingBlur(false);
    }


    /**
     * Without three-layer blur support no animation starts, which matches the controller having
     * cleared the blur.
     */
    private void startFolderClingBlur(boolean isOpen){
        if (BlurUtilities.isThreeLayerBlurSupported()){
            mFolderClingBlurController.startFolderClingBlurAnim(isOpen);
        }
    }

    @Override
    public void onFolderCloseAnimFinish() {

    }
}
