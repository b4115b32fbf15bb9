/*
 * Stand-in for the old Android support library's ActionBarActivity, which no registry here serves.
 * The app only needs it as an Activity base class.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Plain Activity; the support library class adds app-compat action bar support.
 */
public class ActionBarActivity extends Activity {
}
