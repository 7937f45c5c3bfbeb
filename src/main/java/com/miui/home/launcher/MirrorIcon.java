/*
 * A shortcut icon for a mirror shortcut. create inflates and styles it, bindMirrorInfo attaches
 * the model, configuration changes refresh the mirror device state, and a cancelled touch closes
 * its shortcut menu.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.miui.home.R;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.relay.RelayIconManager;

public class MirrorIcon extends ShortcutIcon{

    public MirrorIcon(Context context, AttributeSet set) {
        super(context, set);
    }

    public static MirrorIcon create(int resId, Launcher launcher, ViewGroup group) {
        // The cast requires the root of the layout to be a MirrorIcon; any other root throws
        // ClassCastException.
        MirrorIcon icon = (MirrorIcon)LayoutInflater.from(launcher).inflate(resId, group, false);
        icon.setLauncher(launcher);
        icon.mTitleView.setTextAppearance(launcher, R.style.WorkspaceIconTitle);
        // The title gets the workspace text style and a shadow color taken from resources.
        Utilities.setTitleShadow(launcher, icon.mTitleView, launcher.getResources().getColor(R.color.icon_title_text_shadow));
        return icon;
    }

    public void bindMirrorInfo(Launcher launcher, MirrorShortcutInfo info, ViewGroup parent) {
        // The info is kept as the view's tag, so code holding only the view can reach its model;
        // the launcher and parent arguments go unused here.
        setTag(info);
        setTitle(info.getTitle());
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("MirrorIcon","onConfigurationChanged");
        // Each configuration change asks the relay manager singleton to update the mirror device.
        RelayIconManager.getInstance().updateMirrorDevice();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Launcher launcher = Application.getLauncher();
        // On a cancel, the shortcut menu is hidden, and the event still reaches super for normal
        // handling; with no launcher, only super runs.
        if(ev.getAction() == MotionEvent.ACTION_CANCEL && launcher != null) {
            launcher.hideMirrorShortcutMenu();
        }
        return super.onTouchEvent(ev);
    }

}
