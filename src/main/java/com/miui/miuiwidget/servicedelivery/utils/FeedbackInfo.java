/*
 * Carries an intent id, a feedback type and extra string pairs; Gson uses the field names as JSON
 * keys.
 */
package com.miui.miuiwidget.servicedelivery.utils;

import java.util.Map;

class FeedbackInfo {
    private String intent;
    private int type;
    private Map<String, String> extra;

    public FeedbackInfo(String intent, int type, Map<String, String> extra) {
        this.intent = intent;
        this.type = type;
        this.extra = extra;
    }
}
