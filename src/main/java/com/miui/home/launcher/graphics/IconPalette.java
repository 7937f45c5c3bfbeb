package com.miui.home.launcher.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.miui.home.app.R;
import com.miui.home.launcher.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Sorts app icons into the color groups of the all-apps color filter: 0 all, 1 red, 2 yellow,
 * 3 green, 4 blue, 5 purple, 6 black (dark or grey icons).
 */
public class IconPalette {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /** The drawable of the filter item that shows every app. */
    public static int getColorItemAllDrawableId() {
        return R.drawable.color_item_dots;
    }

    /** The color with its alpha replaced by the given fraction of full opacity. */
    public static int setColorAlpha(int color, float alpha) {
        return Color.argb(Math.round(Math.max(0f, Math.min(1f, alpha)) * 255),
                Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Works out, off the main thread, the color group of every app's icon and stores it on the
     * app; delivers on the main thread the groups that occur, always including 0.
     */
    public static Observable<TreeSet<Integer>> updateAllAppsColorType(List<AppInfo> apps) {
        ArrayList<AppInfo> snapshot = new ArrayList<>(apps);
        return Observable.fromCallable(() -> {
            TreeSet<Integer> types = new TreeSet<>();
            types.add(0);
            for (AppInfo app : snapshot) {
                int type = getColorType(app.getIconBitmap());
                app.setIconColorType(type);
                if (type != 0) {
                    types.add(type);
                }
            }
            return types;
        }).subscribeOn(Schedulers.computation()).observeOn(Schedulers.from(MAIN_HANDLER::post));
    }

    /** The color group of the icon's average color; 0 when there is no icon. */
    private static int getColorType(Bitmap icon) {
        if (icon == null || icon.getWidth() == 0 || icon.getHeight() == 0) {
            return 0;
        }
        long red = 0;
        long green = 0;
        long blue = 0;
        long count = 0;
        int step = Math.max(1, Math.min(icon.getWidth(), icon.getHeight()) / 16);
        for (int y = 0; y < icon.getHeight(); y += step) {
            for (int x = 0; x < icon.getWidth(); x += step) {
                int pixel = icon.getPixel(x, y);
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                red += Color.red(pixel);
                green += Color.green(pixel);
                blue += Color.blue(pixel);
                count++;
            }
        }
        if (count == 0) {
            return 0;
        }
        float[] hsv = new float[3];
        Color.RGBToHSV((int) (red / count), (int) (green / count), (int) (blue / count), hsv);
        if (hsv[1] < 0.2f || hsv[2] < 0.25f) {
            return 6;
        }
        float hue = hsv[0];
        if (hue < 20 || hue >= 330) {
            return 1;
        } else if (hue < 70) {
            return 2;
        } else if (hue < 170) {
            return 3;
        } else if (hue < 260) {
            return 4;
        }
        return 5;
    }
}
