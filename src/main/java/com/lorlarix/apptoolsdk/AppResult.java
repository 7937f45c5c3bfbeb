package com.lorlarix.apptoolsdk;

/** The outcome of a tool call: a text for the caller, flagged when it reports an error. */
public class AppResult {
    private final String mText;
    private final boolean mError;

    private AppResult(String text, boolean error) {
        mText = text;
        mError = error;
    }

    public static AppResult error(String message) {
        return new AppResult(message, true);
    }

    public String getText() {
        return mText;
    }

    public boolean isError() {
        return mError;
    }
}
