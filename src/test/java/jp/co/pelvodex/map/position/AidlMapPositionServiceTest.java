package jp.co.pelvodex.map.position;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AidlMapPositionServiceTest {
    private final IBinder binder = Robolectric.setupService(AidlMapPositionService.class).onBind(new Intent());

    @Test
    public void answersItsVersion() throws Exception {
        assertEquals("0.22", call(IAidlMapPositionService.Stub.TRANSACTION_getVersion).readString());
    }

    /** Calls the service as a client app's AIDL proxy does, and returns the reply after its exception header. */
    private Parcel call(int code) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("jp.co.pelvodex.map.position.IAidlMapPositionService");
        binder.transact(code, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }
}
