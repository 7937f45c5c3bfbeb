/*
 * Three app-prediction states, each with an int code: -1 uninitialized, 0 closed, 1 open. getValue
 * returns the code.
 */
package com.miui.home.data;

public enum AppPredictStatus {
    APP_PREDICT_UNINITIALIZED(-1),
    APP_PREDICT_CLOSE(0),
    APP_PREDICT_OPEN(1);

    private int value;

    AppPredictStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
