package android.Utils;

import android.content.Context;

/** Stand-in for the custom ROM's image helper: converts dp to pixels for the context's screen. */
public final class ImageUtils {

    private ImageUtils() {
    }

    public static int convertDpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
