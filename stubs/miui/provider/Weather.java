package miui.provider;

import android.net.Uri;

/** Stand-in for the OS weather provider's contract: the tables of its "weather" authority. */
public final class Weather {
    public static final String AUTHORITY = "weather";

    private Weather() {
    }

    /** The cities the user picked, in "position" order, by "posID". */
    public static final class SelectedCity {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/selected_city");
    }

    /** The city each weather widget shows. */
    public static final class Widget {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/widget");
    }

    /** The raw weather data of each city. */
    public static final class RawInfo {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/raw_info");
    }
}
