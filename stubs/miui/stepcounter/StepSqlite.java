package miui.stepcounter;

import android.net.Uri;

/** Stand-in for the OS step counter's data contract: where the step records live. */
public final class StepSqlite {
    public static final String AUTHORITY = "com.miui.providers.steps";
    /** The step records. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/item");

    private StepSqlite() {
    }
}
