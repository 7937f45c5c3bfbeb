package com.miui.home;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/** Scratch harness (not committed): writes a picture and a view list of a window. Needs @GraphicsMode(NATIVE). */
public final class ScreenDump {
    public static String DIR = System.getProperty("dump.dir", "/work/review/shots");

    public static void dump(Activity activity, String name) {
        dump(activity.getWindow().getDecorView().getRootView(), name);
    }

    public static void dump(View root, String name) {
        new File(DIR).mkdirs();
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        try {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // a dark slate stands for the wallpaper behind the launcher's see-through window
            canvas.drawColor(0xff3c4a5a);
            root.draw(canvas);
            // half size keeps the pictures small
            Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, w / 3), Math.max(1, h / 3), true);
            try (FileOutputStream out = new FileOutputStream(new File(DIR, name + ".png"))) {
                small.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Throwable t) {
            System.out.println("picture failed: " + t);
        }
        try (PrintWriter out = new PrintWriter(new File(DIR, name + ".txt"))) {
            int[] rootAt = new int[2];
            root.getLocationOnScreen(rootAt);
            out.println("root " + w + "x" + h + " at " + rootAt[0] + "," + rootAt[1]);
            list(out, root, 0, w, h);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void list(PrintWriter out, View v, int depth, int sw, int sh) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(v.getId());
            }
        }
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        line.append(" [").append(at[0]).append(',').append(at[1]).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) line.append(v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        if (v.getAlpha() < 1f) line.append(" alpha=").append(v.getAlpha());
        if (v.isClickable()) line.append(" clickable");
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            line.append(" text=\"").append(t == null ? "" : t.toString().replace('\n', ' ')).append('"');
            line.append(String.format(" color=#%08x", ((TextView) v).getCurrentTextColor()));
        }
        if (v instanceof ImageView) line.append(((ImageView) v).getDrawable() == null ? " noimage" : " image");
        if (v.getBackground() != null) line.append(" bg");
        if (v.getVisibility() == View.VISIBLE) {
            if (v.getWidth() == 0 || v.getHeight() == 0) line.append("  <<ZERO");
            else if (at[0] + v.getWidth() <= 0 || at[1] + v.getHeight() <= 0 || at[0] >= sw || at[1] >= sh) line.append("  <<OFF");
            else if (at[0] < 0 || at[1] < 0 || at[0] + v.getWidth() > sw || at[1] + v.getHeight() > sh) line.append("  <<PART");
        }
        out.println(line);
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) list(out, g.getChildAt(i), depth + 1, sw, sh);
        }
    }
}
