/*
 * Bound service that gives every client the same Stub from onBind. The Stub's methods either
 * report the package name, the display name and fixed version values, or start MapsActivity in a
 * new task. The four open methods differ only in their extras: coordinate is the caller's string
 * or empty, and request_addr is 1 when an address is requested and 0 otherwise. The registered
 * ICallback lives in one static field shared by all clients and is reached through Companion.
 */
package jp.co.pelvodex.map.position;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class AidlMapPositionService extends Service {
    public static final Companion companion = new Companion();
    /**
     * Static, so it is shared across service instances and clients. Any registerCallback replaces
     * the previous value, and clearCallback sets it to null.
     */
    private static ICallback callback;
    private final IAidlMapPositionService.Stub binder = new IAidlMapPositionService.Stub() {
        @Override
        public String getVersion() {
            return "0.22";
        }

        @Override
        public int getVersionCode() {
            return 22;
        }

        @Override
        public void openMap() {
            Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
            // NEW_TASK is required because the activity is started from a Service context rather
            // than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("coordinate", "");
            intent.putExtra("request_addr", 0);
            startActivity(intent);
        }

        @Override
        public void openMapAtCoordinateAddress(String coordinate) {
            Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("coordinate", coordinate);
            intent.putExtra("request_addr", 1);
            startActivity(intent);
        }

        @Override
        public void clearCallback() {
            companion.setCallback(null);
        }

        @Override
        public void openAddressSearch() {
            Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("coordinate", "");
            // Same extras as openMapAtCoordinateAddress but with an empty coordinate, so an
            // address is requested without a starting point.
            intent.putExtra("request_addr", 1);
            startActivity(intent);
        }

        @Override
        public void registerCallback(ICallback callback) {
            companion.setCallback(callback);
        }

        @Override
        public String getAppPackage() {
            return getPackageName();
        }

        @Override
        public String getAppName() {
            return getString(R.string.app_name_sub);
        }

        @Override
        public void openMapAtCoordinate(String coordinate) {
            Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("coordinate", coordinate);
            intent.putExtra("request_addr", 0);
            startActivity(intent);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static final class Companion {
        /**
         * コンストラクタ。
         */
        private Companion() {
        }

        public final ICallback getCallback() {
            return callback;
        }

        /**
         * The only writer of the shared callback, used by both registerCallback and clearCallback.
         */
        public final void setCallback(ICallback cb) {
            callback = cb;
        }
    }
}
