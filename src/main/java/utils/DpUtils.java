package utils;

import android.content.Context;

/** Unit conversion for sizes given in dp. */
public class DpUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
