/*
 * Drives the bound service through raw Binder transactions, the way a client's AIDL proxy would.
 * Each transaction goes through call(), which writes the interface token and at most one string or
 * binder argument, then returns the reply positioned past its exception header. The tests check
 * the identity answers. They check that each open transaction starts MapsActivity as a new task
 * with the right coordinate and request_addr extras, which openedBy reads from the shadow
 * application's started-activity queue. They also check that a registered client binder receives
 * each confirmed point until the callback is cleared.
 */
package jp.co.pelvodex.map.position;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AidlMapPositionServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test binds to a freshly created service.
     */
    private final IBinder binder = Robolectric.setupService(AidlMapPositionService.class).onBind(new Intent());

    @Test
    public void tellsWhichAppAnswers() throws Exception {
        assertEquals(context.getPackageName(), call(IAidlMapPositionService.Stub.TRANSACTION_getAppPackage, null).readString());
        assertEquals(context.getString(R.string.app_name_sub), call(IAidlMapPositionService.Stub.TRANSACTION_getAppName, null).readString());
        // The version code and version string are checked as fixed values, so both lines change
        // with each release.
        assertEquals(22, call(IAidlMapPositionService.Stub.TRANSACTION_getVersionCode, null).readInt());
        assertEquals("0.22", call(IAidlMapPositionService.Stub.TRANSACTION_getVersion, null).readString());
    }

    @Test
    public void opensTheMapInANewTaskWithTheRequest() throws Exception {
        // With no argument, the coordinate extra is the empty string. openAddressSearch below also
        // sends an empty coordinate but sets request_addr to 1.
        assertOpened(IAidlMapPositionService.Stub.TRANSACTION_openMap, null, "", 0);
        assertOpened(IAidlMapPositionService.Stub.TRANSACTION_openMapAtCoordinateAddress, "35.0, 135.7", "35.0, 135.7", 1);
        assertOpened(IAidlMapPositionService.Stub.TRANSACTION_openAddressSearch, null, "", 1);
        Intent intent = assertOpened(IAidlMapPositionService.Stub.TRANSACTION_openMapAtCoordinate,
                "34.985849, 135.758767", "34.985849, 135.758767", 0);

        // Feeding the started intent back into a fresh screen proves the coordinate round-trips to
        // the marker. Idling runs the map callback that getMapAsync posts to the main looper.
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MapsActivityTest.assertAt(34.985849, 135.758767, activity);
    }

    @Test
    public void registeredCallbackGetsTheConfirmedPointUntilCleared() throws Exception {
        List<String> results = new ArrayList<>();
        // Plays the remote end of ICallback. The service's onResult arrives as transaction 1 with
        // the ICallback token, and writeNoException gives the calling proxy the reply header it
        // reads.
        Binder client = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                assertEquals(1, code);
                data.enforceInterface("jp.co.pelvodex.map.position.ICallback");
                results.add(data.readString());
                reply.writeNoException();
                return true;
            }
        };
        call(IAidlMapPositionService.Stub.TRANSACTION_registerCallback, client);
        // openMap carries no coordinate, so the screen opens at the default point. Without
        // request_addr, the result has no ';' address part, only "35.003775, 135.769306".
        confirm(openedBy(IAidlMapPositionService.Stub.TRANSACTION_openMap, null));
        assertEquals(List.of("35.003775, 135.769306"), results);

        // With a null argument, only the interface token is written, matching a method without
        // parameters.
        call(IAidlMapPositionService.Stub.TRANSACTION_clearCallback, null);
        confirm(openedBy(IAidlMapPositionService.Stub.TRANSACTION_openMap, null));
        assertEquals(1, results.size());
    }

    /** The user presses buttonGetPos, and the finished screen is destroyed. */
    static void confirm(Intent intent) {
        // Idling before the click lets the posted map setup run first. MapsActivityTest also calls
        // this after an unparseable coordinate, where no marker exists.
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.buttonGetPos).performClick();
        controller.pause().stop().destroy();
    }

    private Intent assertOpened(int code, String argument, String coordinate, int requestAddress) throws Exception {
        Intent intent = openedBy(code, argument);
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
        // Compared with equals, so any extra flag on the intent fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        assertEquals(coordinate, intent.getStringExtra("coordinate"));
        // The default of -1 makes a missing extra fail even when 0 is expected.
        assertEquals(requestAddress, intent.getIntExtra("request_addr", -1));
        return intent;
    }

    private Intent openedBy(int code, String argument) throws Exception {
        call(code, argument);
        // Consumes the started activity from the queue, so the next call reads the next intent and
        // not this one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Calls the service as a client app's AIDL proxy does, and returns the reply after its exception header. */
    private Parcel call(int code, Object argument) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The Stub checks this token against its descriptor before dispatching, so it must match
        // exactly.
        data.writeInterfaceToken("jp.co.pelvodex.map.position.IAidlMapPositionService");
        if (argument instanceof String) data.writeString((String) argument);
        if (argument instanceof IBinder) data.writeStrongBinder((IBinder) argument);
        binder.transact(code, data, reply, 0);
        // Rewinds, because transact leaves the reply's position at its end.
        reply.setDataPosition(0);
        // Rethrows an exception the service wrote into the reply; otherwise it only skips the
        // header so the result can be read.
        reply.readException();
        return reply;
    }
}
