/*
 * Tag ids, preference file names and preference keys shared by the v2 preinstall helpers.
 * FolderUtils picks a preference file by tag id and keeps its counters and delete set under these
 * keys.
 */
package com.miui.msa.internal.preinstall.v2.utils;

public class Constants {

    public final static String TAGID_PRE_INSTALL_RECOMMEND = "1.32.5.1";

    public final static String TAGID_GUESS_YOU_LIKE_RECOMMEND = "1.32.5.2";

    public final static String TAGID_PRE_INSTALL_HOT = "1.32.5.3";

    public final static String TAGID_GUESS_YOU_LIKE_HOT = "1.32.5.4";

    public final static String TAGID_GUESS_YOU_LIKE_GENERAL = "1.32.5.5";

    /**
     * In FolderUtils only TAGID_PRE_INSTALL_RECOMMEND selects this file; every other tag id uses
     * SP_HOT.
     */
    public static final String SP_RECOMMEND = "pre_install_recommend";

    public static final String SP_HOT = "pre_install_hot";

    public static final String KEY_DELETE_PACKAGE = "key_delete_package";

    public static final String KEY_DELETE_COUNT = "key_delete_count";

    public static final String KEY_INSTALL_COUNT = "key_install_count";

    public static final String KEY_INIT_COUNT = "key_init_count";

}
