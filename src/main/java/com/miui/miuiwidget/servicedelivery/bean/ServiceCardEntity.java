/*
 * Holds intent entries and local image URIs; both lists start empty.
 */
package com.miui.miuiwidget.servicedelivery.bean;

import android.net.Uri;

import java.util.ArrayList;

public class ServiceCardEntity {

    public ArrayList<IntentServiceInfo> intentServiceInfoList;
    /**
     * Marked transient, so Gson and Java serialization both skip this list.
     */
    public transient ArrayList<Uri> localImgPathList;

    public long finishTime;

    public ServiceCardEntity() {
        intentServiceInfoList = new ArrayList<IntentServiceInfo>();
        localImgPathList = new ArrayList<Uri>();
    }
}
