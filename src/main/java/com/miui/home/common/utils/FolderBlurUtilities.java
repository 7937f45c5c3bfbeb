/*
 * Applies the folder-icon background blur to a view: it sets the blur level, chooses blend colors
 * by whether Hyper material blur is supported and by dark mode, and clips the blur to a rounded
 * rectangle inside the view's padding. The corner radius for an ImageView is either scaled from a
 * versioned default by the view's measured width, for 1x1 icons, or taken from
 * RoundedCornerEnforcement. Both the blur rectangle and the 1x1 radius come from measured sizes,
 * so the work only makes sense after layout.
 */
package com.miui.home.common.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.miui.home.common.widget.RoundedCornerEnforcement;
import com.miui.home.state.api.IStateCenter;

import java.util.ArrayList;

import miuix.core.util.MiuiBlurUtils;
import miuix.theme.token.ColorBlendToken;

public class FolderBlurUtilities {

    public static void setFolderIconBlur(ImageView imageView, boolean is1x1, int blurLevel) {
        // imageView must be non-null here, because the radius lookup calls getContext before the
        // overload's null check.
        setFolderIconBlur(imageView, getFolderIconBlurRoundRectRadius(is1x1, imageView), blurLevel);
    }

    public static void setFolderIconBlur(View view, int folderIconBlurRadius, int blurLevel) {
        // Skips views that are not yet measured, since a zero size would give an empty blur
        // rectangle.
        if (view == null || view.getMeasuredWidth() == 0 || view.getMeasuredHeight() == 0) {
            return;
        }

        // Earlier blur colors are cleared first, then the level is set and the new colors applied
        // before the clip rectangle.
        BlurUtilities.resetBlurColor(view);
        BlurUtilities.setViewBlur(view, blurLevel);

        setBlurColorList(view);

        // The rectangle is inset by padding: a 100x100 view with 8px padding on each side blurs
        // (8, 8, 92, 92).
        BlurUtilities.setBlurRoundRect(view, folderIconBlurRadius,
                view.getPaddingLeft(), view.getPaddingTop(),
                view.getMeasuredWidth() - view.getPaddingRight(),
                view.getMeasuredHeight() - view.getPaddingBottom(), false);

    }

    /**
     * Only refreshes the blend colors, leaving the blur level and clip rectangle as they are.
     */
    public static void setDragFolderIconBlurColors(View view) {
        setBlurColorList(view);
    }

    private static void setBlurColorList(View view) {
        // Hyper material blur takes a ColorBlendToken's colors and blend modes; otherwise the list
        // of Point entries goes to BlurUtilities.
        if (MiuixMaterialBlurUtilities.isSupportHyperMaterialBlur()) {
            ColorBlendToken token = getFolderIconColorToken();
            MiuiBlurUtils.setBackgroundBlendConfig(view, token.colors, token.blendModes);
        } else {
            BlurUtilities.setBlurColorList(view, getFolderIconBlurColorModes());
        }
    }

    /**
     * Builds a new list on each call with two Point entries, each holding an ARGB color literal in
     * x and a small integer in y, with different pairs for dark and light mode.
     */
    public static ArrayList<Point> getFolderIconBlurColorModes() {
        ArrayList<Point> drawColorModes = new ArrayList<>();
        if (IStateCenter.Companion.getInstance().isDarkMode()) {
            drawColorModes.add(new Point(0xb3767676, 100));
            drawColorModes.add(new Point(0xff149400, 106));
        } else {
            drawColorModes.add(new Point(0x66b4b4b4, 100));
            drawColorModes.add(new Point(0xff2ef200, 106));
        }

        return drawColorModes;
    }

    private static ColorBlendToken getFolderIconColorToken() {
        return IStateCenter.Companion.getInstance().isDarkMode() ? ColorBlendToken.Colored_Thick_Dark : ColorBlendToken.Colored_Thick_Light;
    }

    /**
     * is1x1 is a boxed Boolean that is unboxed below, so null throws NullPointerException.
     */
    public static int getFolderIconBlurRoundRectRadius(Boolean is1x1, ImageView imageView) {
        Context context = imageView.getContext();
        int folderIconBlurRadius;
        if (is1x1) {
            folderIconBlurRadius = calFolderIconRoundRectRadius(context, imageView);
        } else {
            folderIconBlurRadius = (int) RoundedCornerEnforcement.computeEnforcedRadius(context);
        }
        return folderIconBlurRadius;
    }

    public static int calFolderIconRoundRectRadius(Context context, ImageView imageView) {
        // Loads the "_os2" or "_os3" variant of the default icon width through
        // GetResourceWithVersion.
        int widthDefault = GetResourceWithVersion.getDimensionResourceWithVersion("config_icon_width_default", context);
        // Guards the division below.
        if (widthDefault == 0) {
            Log.e("FolderBlurUtilities", "widthDefault is 0, calFolderIconRoundRectRadius return 0");
            return 0;
        }

        int width = imageView.getMeasuredWidth();
        // The radius scales with the icon's size relative to the default: width 150 with default
        // 120 and default radius 40 gives 1.25 * 40 = 50, and the cast truncates.
        float widthScale = (float) width / widthDefault;
        int radiusDefault = GetResourceWithVersion.getDimensionResourceWithVersion("folder_icon_1x1_rect_round_radius_default", context);
        return (int) (widthScale * radiusDefault);
    }

}
