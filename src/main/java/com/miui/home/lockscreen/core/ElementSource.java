package com.miui.home.lockscreen.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.miui.home.lockscreen.impl.DefaultEnvironment;

import java.io.File;

/**
 * Reads the images of the lock screen's elements from the folder that the environment names.
 */
public class ElementSource {
    private final DefaultEnvironment mEnvironment;

    public ElementSource(DefaultEnvironment environment) {
        mEnvironment = environment;
    }

    /** The image of that name, or null when the lock screen has none. */
    public Bitmap getBitmap(String name) {
        File file = new File(mEnvironment.getRootPath(), name);
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
