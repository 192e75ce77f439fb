package v1;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.pelrivex.findthedifference.R;

/**
 * Tells the player that a level is complete once all of its differences are found.
 */
public class LevelCompletionHelper {

    private final Context context;
    private final Activity activity;
    private final int differences;

    public LevelCompletionHelper(Context context, Activity activity, int differences) {
        this.context = context;
        this.activity = activity;
        this.differences = differences;
    }

    public void onLevelCompleted() {
        // differences fills the format argument of str_level_complete; PlayTest expects the text
        // built with 5.
        Toast.makeText(activity, context.getString(R.string.str_level_complete, differences), Toast.LENGTH_LONG).show();
    }
}
