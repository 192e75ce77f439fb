/*
 * Stand-in for androidx.appcompat's AppCompatActivity, which no registry here serves: the activity
 * base of the app's screens, on android.app.Activity.
 */
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Extends Activity directly; androidx's extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
