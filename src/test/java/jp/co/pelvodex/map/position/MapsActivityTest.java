package jp.co.pelvodex.map.position;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void launcherOpensTheMapAtKyotoWhenNothingIsKnown() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MapsActivity.class.getName(), launch.getComponent().getClassName());
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertAt(35.003775, 135.769306, activity);
        assertEquals(context.getString(R.string.text_move_coord8) + context.getString(R.string.text_move_coord9),
                ShadowToast.getTextOfLatestToast());
    }

    static void assertAt(double latitude, double longitude, MapsActivity activity) {
        LatLng position = activity.getMarker().getPosition();
        assertEquals(latitude, position.latitude, 1e-9);
        assertEquals(longitude, position.longitude, 1e-9);
    }
}
