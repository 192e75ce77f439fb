/*
 * Stand-in for the ad SDK's banner size, which no registry here serves: a width and a height in
 * dp, read in pixels for a context's screen.
 */
package ads;

import android.content.Context;

public final class AdSize {

    private final int widthDp;
    private final int heightDp;

    public AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /** The width in pixels. */
    public int getWidthInPixels(Context context) {
        return Math.round(widthDp * context.getResources().getDisplayMetrics().density);
    }

    /** The height in pixels. */
    public int getHeightInPixels(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
