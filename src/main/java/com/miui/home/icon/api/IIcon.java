/*
 * Factory contract for building desktop and shortcut icon views, either from item info or from
 * layout XML, plus default layout params for them. An implementation is reached through the static
 * Impl.instance field.
 */
package com.miui.home.icon.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.data.IItemInfo;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.icon.DesktopIcon;
import com.miui.home.icon.IShortcutIcon;

public interface IIcon {


    public class Impl {

        /**
         * Public, non-final static holder that reads as null until some code assigns an
         * implementation.
         */
        public static IIcon instance;

    }

    ViewGroup.LayoutParams createDefaultLayoutParams(ViewGroup.LayoutParams layoutParams, ViewGroup parent);

    DesktopIcon newShortcutIcon(Context context);

    View createDesktopIcon(ViewGroup parent, IItemInfo itemInfo);

    View createDesktopIcon(ViewGroup parent, IItemInfo itemInfo, boolean animated);

    View fromXml(int layoutId, Activity activity, ViewGroup root, IShortcutInfo info);

    View fromXml(Activity activity, ViewGroup root, IShortcutInfo info);

    View progressFromXml(int layoutId, Activity activity, ViewGroup root, IShortcutInfo shortcutInfo);

    IShortcutIcon createShortIcon(ViewGroup parent, IItemInfo itemInfo);
}
