package com.tencent.matrix.report;

import org.json.JSONObject;

/** Stand-in for the Matrix issue report (not served): a tagged, typed JSON payload. */
public class Issue {
    private final String mTag;
    private final int mType;
    private final String mKey;
    private final JSONObject mContent;

    public Issue(String tag, int type, String key, JSONObject content) {
        mTag = tag;
        mType = type;
        mKey = key;
        mContent = content;
    }

    public String getTag() {
        return mTag;
    }

    public int getType() {
        return mType;
    }

    public String getKey() {
        return mKey;
    }

    public JSONObject getContent() {
        return mContent;
    }
}
