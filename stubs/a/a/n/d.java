/*
 * Stand-in for AppCompat's ContextThemeWrapper (obfuscated as a.a.n.d; androidx is not reachable
 * here): a platform ContextThemeWrapper that remembers its theme resource.
 */
package a.a.n;

import android.content.Context;
import android.view.ContextThemeWrapper;

public class d extends ContextThemeWrapper {
    private final int themeResId;

    public d(Context base, int themeResId) {
        super(base, themeResId);
        this.themeResId = themeResId;
    }

    /**
     * The theme resource this wrapper was built with.
     */
    public int c() {
        return themeResId;
    }
}
