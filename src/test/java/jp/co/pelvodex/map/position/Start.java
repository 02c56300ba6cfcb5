/*
 * Starts the app from the package's launch intent, resolving the activity class by name, and
 * renders it with native graphics so drawing produces real pixels. It then draws the window into a
 * bitmap, writes it to target/start.png, and prints the latest toast and the marker's position.
 */
package jp.co.pelvodex.map.position;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a phone's launcher would (mvn -B test -Dtest=Start), writes a picture of the
 * window to target/start.png and prints the toast and the marker's position.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The cast assumes the launcher activity is MapsActivity; any other launcher class throws
        // ClassCastException here.
        MapsActivity activity = (MapsActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Idling runs the posted map setup, so the marker exists when it is read below.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // The bitmap matches the laid-out window. A zero width or height would make createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LatLng position = activity.getMarker().getPosition();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("marker: " + position.latitude + ", " + position.longitude);
    }
}
