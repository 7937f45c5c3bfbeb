package io.branch.search;

/** Stand-in for the search SDK's network channel names (not served). */
public final class RequestChannel {
    public static final String LOCAL_SEARCH_AD_IMAGE_PRELOAD = "local_search_ad_image_preload";
    public static final String LOCAL_ZERO_STATE_AD_IMAGE_PRELOAD = "local_zero_state_ad_image_preload";
    public static final String LOCAL_SEARCH_LINK_IMAGE_PRELOAD = "local_search_link_image_preload";
    public static final String LOCAL_ZERO_STATE_LINK_IMAGE_PRELOAD = "local_zero_state_link_image_preload";
    public static final String LOCAL_CONTENT = "local_content";

    private RequestChannel() {
    }
}
