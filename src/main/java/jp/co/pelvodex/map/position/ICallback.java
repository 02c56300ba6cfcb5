/*
 * Defines the callback through which the service returns a result string to its client.
 * Stub.asInterface turns a received IBinder into an ICallback. For a binder in another process,
 * the Proxy packs onResult into a synchronous transaction with code 1 and waits for the reply.
 */
package jp.co.pelvodex.map.position;

import android.os.Binder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDLコールバックのインタフェース
 **/
public interface ICallback extends IInterface {
    /**
     * 呼び出し元へ処理結果を返す
     * @param result 呼び出し元へ返す文字列
     */
    void onResult(String result) throws RemoteException;

    /**
     * AIDLコールバックのスタブ
     **/
    abstract class Stub extends Binder implements ICallback {
        private static final String DESCRIPTOR = "jp.co.pelvodex.map.position.ICallback";

        static final int TRANSACTION_onResult = 1;

        /**
         * A null binder yields null. A binder that already holds a local ICallback is returned as
         * is, so calls in the same process skip marshalling; any other binder gets a Proxy.
         */
        public static ICallback asInterface(android.os.IBinder obj) {
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ICallback))) {
                return (ICallback) iin;
            }
            return new ICallback.Stub.Proxy(obj);
        }

        private static class Proxy implements ICallback {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder iBinder) { this.mRemote = iBinder; }
            public android.os.IBinder asBinder() { return mRemote; }

            @Override
            public void onResult(String s) throws RemoteException {
                Parcel _data = android.os.Parcel.obtain();
                Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(s);
                    // Flags 0 make the call synchronous, so it blocks until the other side
                    // replies.
                    boolean transacted = mRemote.transact(ICallback.Stub.TRANSACTION_onResult, _data, _reply, 0);
                    // When transact reports false and a default implementation is set, the call
                    // goes to that implementation instead of reading a reply.
                    if ((!transacted && (getDefaultImpl() != null))) {
                        getDefaultImpl().onResult(s);
                        return;
                    }
                    // Rethrows any exception that the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public static ICallback sDefaultImpl;
        }

        public static ICallback getDefaultImpl() {
            return ICallback.Stub.Proxy.sDefaultImpl;
        }
    }
}
