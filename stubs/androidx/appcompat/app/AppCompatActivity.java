/*
 * Stand-in for AppCompat's AppCompatActivity (androidx is served only by Google's Maven, which is
 * not reachable here): a platform Activity whose support fragment manager is the platform one.
 */
package androidx.appcompat.app;

import android.app.Activity;
import android.app.FragmentManager;

public class AppCompatActivity extends Activity {
    /**
     * Returns the platform manager, unlike AppCompat, whose manager is the androidx one.
     */
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
