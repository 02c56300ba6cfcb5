/*
 * Opens MapsActivity through intents with a coordinate extra, drains the main looper so the posted
 * map callback runs, then reads the marker position and the latest toast. Tests share state
 * through the default preferences, which hold the saved point and the draggable mode. They also
 * use the shadow location manager, for last-known and simulated fixes, and
 * AidlMapPositionService.companion's callback, which receives confirmed results. Per-test @Config
 * shadows replace the geocoder's getFromLocation with a fixed address or a network failure.
 * assertAt is also used by the service test.
 */
package jp.co.pelvodex.map.position;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.Menu;
import android.widget.Button;
import android.widget.PopupMenu;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.UninitializedPropertyAccessException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the name PreferenceManager gives the default preferences, where the screen keeps
     * last_latitude, last_longitude and draggable_mode.
     */
    private final SharedPreferences preferences =
            context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    private final ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));

    @Test
    public void launcherOpensTheMapAtKyotoWhenNothingIsKnown() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MapsActivity.class.getName(), launch.getComponent().getClassName());
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // With no coordinate, no saved point and no location permission, the screen falls back to
        // the point 35.003775, 135.769306.
        assertAt(35.003775, 135.769306, activity);
        assertEquals(text(R.string.text_move_coord8) + text(R.string.text_move_coord9), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensAtTheGivenCoordinateElseTheSavedElseTheCurrentPosition() {
        // An unparseable coordinate leaves the Kotlin lateinit marker unset, so getMarker throws,
        // and the screen shows the error toast.
        assertThrows(UninitializedPropertyAccessException.class, () -> open("north, east").getMarker());
        assertEquals(text(R.string.text_error), ShadowToast.getTextOfLatestToast());
        // Confirming with no marker must still finish without throwing.
        AidlMapPositionServiceTest.confirm(new Intent(context, MapsActivity.class).putExtra("coordinate", "north, east"));

        assertAt(34.985849, 135.758767, open("34.985849, 135.758767"));
        assertEquals(text(R.string.text_move_coord1) + " 34.985849, 135.758767 " + text(R.string.text_move_coord9),
                ShadowToast.getTextOfLatestToast());

        // Location permission has to be granted before the last-known fix is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(35.01, 135.76));
        assertAt(35.01, 135.76, open(""));
        assertEquals(text(R.string.text_move_coord3) + text(R.string.text_move_coord9), ShadowToast.getTextOfLatestToast());

        // The saved point is written only after the current-position step, because once saved it
        // takes priority over the current position. That gives the order coordinate, then saved
        // point, then current position.
        preferences.edit().putString("last_latitude", "35.1").putString("last_longitude", "135.7").apply();
        assertAt(35.1, 135.7, open(""));
        assertEquals(text(R.string.text_move_coord2) + " 35.1, 135.7 " + text(R.string.text_move_coord9), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coordinateParserKeepsAnEscapedCommaInItsField() {
        // In Java, the literal is a\,b, c. Field 0 comes back unescaped as a,b, and extractField
        // with true keeps the backslash. Field 1 keeps its leading space, so fields are not
        // trimmed.
        MapsActivity.CoordinateParser parser = new MapsActivity.CoordinateParser("a\\,b, c");
        assertEquals("a,b", parser.getField(0));
        assertEquals("a\\,b", parser.extractField(0, true));
        assertEquals(" c", parser.getField(1));
    }

    @Test
    public void tapMovesTheMarker() {
        MapsActivity activity = open("35.0, 135.7");
        // tap reaches the click listener that the screen set on the map, and the marker is rebuilt
        // at the tapped point.
        map(activity).tap(new LatLng(35.02, 135.78));
        assertAt(35.02, 135.78, activity);
    }

    @Test
    public void currentLocationButtonAsksPermissionThenShowsTheLastKnownThenALiveFix() {
        ActivityController<MapsActivity> screen = Robolectric.buildActivity(MapsActivity.class,
                new Intent(context, MapsActivity.class).putExtra("coordinate", "35.0, 135.7")).setup();
        MapsActivity activity = screen.get();
        Button button = activity.findViewById(R.id.buttonSetPos);
        // Without permission, the first click only requests fine and coarse location, in that
        // order, and leaves the button enabled.
        button.performClick();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(button.isEnabled());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(35.01, 135.76));
        // Once the permission is granted, the click jumps to the last-known fix at 35.01, 135.76
        // and relabels the button.
        button.performClick();
        assertAt(35.01, 135.76, activity);
        assertEquals(text(R.string.text_present_loc), ShadowToast.getTextOfLatestToast());
        assertEquals(text(R.string.text_setpos), button.getText().toString());

        button.performClick();
        // The next click listens for live fixes. The simulated fix is delivered through the main
        // looper, so idle must run before the marker is read.
        locations.simulateLocation(location(35.03, 135.79));
        shadowOf(Looper.getMainLooper()).idle();
        assertAt(35.03, 135.79, activity);
        assertEquals(text(R.string.text_lastpos), button.getText().toString());
        assertTrue(button.isEnabled());

        button.performClick();
        button.performClick();
        screen.pause().stop().destroy();
        // After two more clicks and the teardown, no location listener may remain registered.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    /** A device whose locale writes a decimal comma. */
    @Test
    @Config(qualifiers = "de-rDE", shadows = AddressGeocoder.class)
    public void confirmSavesThePointAndSendsItWithTheAddress() {
        assertEquals(List.of("34.985849, 135.758767;京都市下京区 34.9858491"), confirmAskingTheAddress());
        assertEquals("34.985849", preferences.getString("last_latitude", null));
        assertEquals("135.758767", preferences.getString("last_longitude", null));
    }

    @Test
    @Config(shadows = OfflineGeocoder.class)
    public void confirmSendsThePointWhenTheGeocoderFails() {
        // When getFromLocation throws, the point is still sent, with an empty part after the ';'.
        assertEquals(List.of("34.985849, 135.758767;"), confirmAskingTheAddress());
    }

    @Test
    public void menuSetsTheMapTypeAndKeepsTheModes() {
        MapsActivity activity = open("35.0, 135.7");
        activity.findViewById(R.id.buttonMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int id : new int[] {R.id.menu_map_normal, R.id.menu_indoor_enable, R.id.menu_tilt_enable,
                R.id.menu_rotate_enable, R.id.menu_draggable_enable}) {
            // A fresh screen starts with normal map type, and indoor, tilt, rotate and draggable
            // modes all on.
            assertTrue(menu.findItem(id).isChecked());
        }
        PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();
        listener.onMenuItemClick(menu.findItem(R.id.menu_map_satellite));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(activity).getMapType());
        listener.onMenuItemClick(menu.findItem(R.id.menu_map_hybrid));
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(activity).getMapType());

        listener.onMenuItemClick(menu.findItem(R.id.menu_draggable_enable));
        assertFalse(preferences.getBoolean("draggable_mode", true));
        // The preference outlives the screen, so a newly opened one builds a marker that can't be
        // dragged.
        assertFalse(open("35.0, 135.7").getMarker().isDraggable());
    }

    private static List<String> confirmAskingTheAddress() {
        List<String> results = new ArrayList<>();
        // Sets the callback directly on the service's shared companion, so no binding is needed.
        // The callback is reset to null afterwards so later tests receive nothing.
        AidlMapPositionService.companion.setCallback(new ICallback() {
            public void onResult(String result) { results.add(result); }
            public IBinder asBinder() { return null; }
        });
        AidlMapPositionServiceTest.confirm(new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)
                .putExtra("coordinate", "34.9858491, 135.7587672").putExtra("request_addr", 1));
        AidlMapPositionService.companion.setCallback(null);
        return results;
    }

    private MapsActivity open(String coordinate) {
        Intent intent = new Intent(context, MapsActivity.class).putExtra("coordinate", coordinate);
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The map that the screen's fragment hands to its callbacks. */
    private static GoogleMap map(MapsActivity activity) {
        // A one-slot array lets the lambda store the map, because getMapAsync delivers it only
        // when the main looper is idled.
        GoogleMap[] map = new GoogleMap[1];
        activity.getMapFragment().getMapAsync(ready -> map[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private String text(int id) {
        return context.getString(id);
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    static void assertAt(double latitude, double longitude, MapsActivity activity) {
        LatLng position = activity.getMarker().getPosition();
        // The tolerance of 1e-9 absorbs double rounding but still tells six-decimal points apart.
        assertEquals(latitude, position.latitude, 1e-9);
        assertEquals(longitude, position.longitude, 1e-9);
    }

    /** The host's geocoder backend: one address line naming the point's latitude. */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.JAPAN);
            // The latitude is appended verbatim, so results show what precision reached the
            // geocoder.
            address.setAddressLine(0, "京都市下京区 " + latitude);
            return List.of(address);
        }
    }

    /** A geocoder whose backend can't be reached. */
    @Implements(Geocoder.class)
    public static class OfflineGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            // Plays an unreachable backend, so the screen's handling of a failed lookup is
            // exercised.
            throw new IOException("no network");
        }
    }
}
