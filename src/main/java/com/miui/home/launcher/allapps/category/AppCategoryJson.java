/*
 * Gson data holder for one category entry, mapping the JSON keys ver, cat and newPkgs onto
 * version, category and packageNames.
 */
package com.miui.home.launcher.allapps.category;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class AppCategoryJson {

    @SerializedName("ver")
    public int version;
    @SerializedName("cat")
    public int category;
    @SerializedName("newPkgs")
    public List<String> packageNames;

    @Override
    public String toString() {
        return "AppCategoryJson{" +
                "version='" + version + '\'' +
                ", category=" + category +
                ", packageNames=" + packageNames +
                '}';
    }
}
