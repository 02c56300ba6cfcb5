/*
 * Stand-in for androidx's ContextCompat (obfuscated as a.f.d.a_2; androidx is not reachable here).
 */
package a.f.d;

import android.content.Context;
import android.os.Process;

public final class a_2 {
    /**
     * Whether the permission is granted to this process.
     */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
