/*
 * Declares the service operations together with a Binder Stub that decodes incoming calls on the
 * service side. A caller's Parcel carries the interface token followed by any arguments. For each
 * call, onTransact checks the token, reads the argument, calls the matching abstract method on the
 * subclass, then writes a no-exception header and any return value into the reply. The transaction
 * codes are the only link between a remote call and the method it runs, so they must match what
 * the calling side writes.
 */
package jp.co.pelvodex.map.position;

import android.os.Binder;
import android.os.IInterface;

/**
 * 住所・緯度経度取得サービスのインタフェース定義ファイル
 */
public interface IAidlMapPositionService extends IInterface {

    /**
     * このアプリのパッケージ名を取得する
     * @return パッケージ名
     */
    String getAppPackage();

    /**
     * このアプリの名称を取得する
     * @return アプリの名称
     */
    String getAppName();

    /**
     * アプリのバージョンコードを取得する
     * @return アプリのバージョンコード
     */
    int getVersionCode();

    /**
     * アプリのバージョン文字列を取得する
     * @return アプリのバージョン文字列
     */
    String getVersion();

    /**
     * 地図を開く
     */
    void openMap();

    /**
     * 指定緯度経度を中心として地図を開く.
     * @param coordinate 緯度経度
     */
    void openMapAtCoordinate(String coordinate);

    /**
     * 指定緯度経度を中心として地図を開き、住所を要求する.
     * @param coordinate 緯度経度
     */
    void openMapAtCoordinateAddress(String coordinate);

    /**
     * コールバックを登録する
     * @param cb 登録するコールバック
     */
    void registerCallback(ICallback cb);

    /**
     * コールバックをクリアする
     */
    void clearCallback();

    /**
     * 座標を指定せずに地図を開き、住所を要求する
     */
    void openAddressSearch();


    /**
     * AidlのStub
     */
    abstract class Stub extends Binder implements IAidlMapPositionService {
        /**
         * Interface token. Callers must write exactly this string before their arguments, or
         * enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "jp.co.pelvodex.map.position.IAidlMapPositionService";

        /**
         * Codes run from 1 to 10 in a fixed assignment. Renumbering or reordering them breaks
         * every client built against the old numbers.
         */
        static final int TRANSACTION_getAppPackage = 1;
        static final int TRANSACTION_getAppName = 2;
        static final int TRANSACTION_getVersionCode = 3;
        static final int TRANSACTION_getVersion = 4;
        static final int TRANSACTION_openMap = 5;
        static final int TRANSACTION_registerCallback = 6;
        static final int TRANSACTION_clearCallback = 7;
        static final int TRANSACTION_openMapAtCoordinate = 8;
        static final int TRANSACTION_openMapAtCoordinateAddress = 9;
        static final int TRANSACTION_openAddressSearch = 10;

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in the same
            // process return it directly, without going through a Parcel.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() { return this; }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers a descriptor query without checking a token, since the caller is asking
                // which interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getAppPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getAppPackage();
                    // The no-exception header is written before the result, because the calling
                    // side reads the exception status first and only then reads the value.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getAppName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getAppName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getVersionCode: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getVersionCode();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_openMap: {
                    data.enforceInterface(DESCRIPTOR);
                    this.openMap();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    jp.co.pelvodex.map.position.ICallback _arg0;
                    // Converts the received binder: a null binder gives null, a binder in the same
                    // process gives the object itself, and any other gives a Proxy. A null
                    // therefore reaches registerCallback and acts like clearCallback.
                    _arg0 = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    this.clearCallback();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_openMapAtCoordinate: {
                    data.enforceInterface(DESCRIPTOR);
                    // The string is passed through as read, including null if the caller wrote
                    // null.
                    String _arg0 = data.readString();
                    this.openMapAtCoordinate(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_openMapAtCoordinateAddress: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.openMapAtCoordinateAddress(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_openAddressSearch: {
                    data.enforceInterface(DESCRIPTOR);
                    this.openAddressSearch();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Any code not listed above is left to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

    }

}
