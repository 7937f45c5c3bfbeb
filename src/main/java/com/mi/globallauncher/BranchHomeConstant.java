/*
 * Shared int ids: view types for the extra search rows in the all-apps grid, and numbered
 * search-result groups.
 */
package com.mi.globallauncher;

public class BranchHomeConstant {

    /**
     * Each view type is a different single bit, from 2048 (1 << 11) up to 131072 (1 << 17), so no
     * two collide.
     */
    public static final int VIEW_TYPE_BRANCH_SEARCH_ITEM = 1 << 12;
    public static final int VIEW_TYPE_AUTO_SUGGEST = 1 << 13;
    public static final int VIEW_TYPE_SEARCH_RESULT_DIVIDER = 1 << 14;
    public static final int VIEW_TYPE_BLANK_DIVIDER = 1 << 15;
    public static final int VIEW_TYPE_BRANCH_SEARCH_ITEM_LOCAL = 1 << 16;
    public static final int VIEW_TYPE_BRANCH_SEARCH_ITEM_NEW = 1 << 17;


    public static final int VIEW_TYPE_LOADING_DIVIDER = 1 << 11;

    /**
     * Group ids run 1 to 5 in order, with END last.
     */
    public static final int SEARCH_RESULT_GROUP_APP = 1;
    public static final int SEARCH_RESULT_GROUP_CONTACT = 2;
    public static final int SEARCH_RESULT_GROUP_SUGGESTION = 3;
    public static final int SEARCH_RESULT_GROUP_BRANCH = 4;
    public static final int SEARCH_RESULT_GROUP_END = 5;


}
