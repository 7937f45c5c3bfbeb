/*
 * Maps a callback interface name to the version number at which it exists, returning
 * INVALID_INTERFACE_VERSION (0) for unknown names.
 */
package com.xiaomi.aiautobrt;

public final class InterfaceVersionHelper {

    public static final String INTERFACE_NAME_ON_TRAIN_INDICATORS_FINISHED = "onTrainIndicatorsFinished";
    public static final String INTERFACE_NAME_ON_AB_TEST_EXPERIMENT_UPDATED = "onAbTestExperimentUpdated";

    public static final int INVALID_INTERFACE_VERSION = 0;
    public static final int RELEASED_INTERFACE_VERSION = 2;

    /**
     * Returns the version of the named interface; INVALID_INTERFACE_VERSION means this interface
     * doesn't exist.
     */
    public static int getInterfaceVersion(String interfaceName) {
        // A String switch calls hashCode, so a null name throws NullPointerException instead of
        // returning 0; matching is exact and case-sensitive.
        switch (interfaceName) {
            case INTERFACE_NAME_ON_TRAIN_INDICATORS_FINISHED:
                return 1;
            case INTERFACE_NAME_ON_AB_TEST_EXPERIMENT_UPDATED:
                return 2;
            default:
                return INVALID_INTERFACE_VERSION;
        }
    }

}
