/*
 * Wraps a suggestion together with a list of local image URIs.
 */
package com.miui.miuiwidget.servicedelivery.bean;

import android.net.Uri;

import java.util.ArrayList;

public class AppSuggestEntity {
    public AppSuggest appSuggest;
    public ArrayList<Uri> localImgPathList;

    public AppSuggestEntity(AppSuggest suggest) {
        // The list starts empty, never null, so callers can add to it at once.
        localImgPathList = new ArrayList<Uri>();
        appSuggest = suggest;
    }
}
