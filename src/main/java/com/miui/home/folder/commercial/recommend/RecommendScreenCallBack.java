package com.miui.home.folder.commercial.recommend;

/**
 * Single-method callback that passes a boolean visibility flag to whoever implements it.
 */
public interface RecommendScreenCallBack {
    void setRecommendScreenVisibility(boolean flag);
}
