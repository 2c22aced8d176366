/*
 * Binder contract for two calls that each take one string: createIndex and deleteIndex. On the
 * client, Stub.asInterface returns the local object when the binder lives in the same process, and
 * otherwise a Proxy. The Proxy writes the interface token and the string into a Parcel, transacts
 * synchronously and rethrows any exception the service reported. On the service side, onTransact
 * checks the token, reads the string and calls the implementation.
 */
package com.ralvavan.dp.reader.services.search;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Remote interface of {@link DocumentsIndexManagerService}: build or delete the search index of a
 * document. Written in the form the AIDL tool generates (Stub on the service side, Proxy on the
 * client side).
 */
public interface ISearch extends IInterface {

    void createIndex(String documentPath) throws RemoteException;

    void deleteIndex(String documentId) throws RemoteException;

    abstract class Stub extends Binder implements ISearch {

        /**
         * Both sides must use the same descriptor: writeInterfaceToken sends it and
         * enforceInterface checks it.
         */
        private static final String DESCRIPTOR = "com.ralvavan.dp.reader.services.search.ISearch";
        /**
         * Stub and Proxy share these codes, so their order defines the wire contract between
         * client and service.
         */
        static final int TRANSACTION_createIndex = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_deleteIndex = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Lets queryLocalInterface in asInterface return this object in the same process,
            // skipping parcels entirely.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISearch asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISearch)
                return (ISearch) local;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // The framework's interface query is answered with the descriptor.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_createIndex:
                data.enforceInterface(DESCRIPTOR);
                createIndex(data.readString());
                // Marks success so that readException in the Proxy returns normally.
                reply.writeNoException();
                return true;
            case TRANSACTION_deleteIndex:
                data.enforceInterface(DESCRIPTOR);
                deleteIndex(data.readString());
                reply.writeNoException();
                return true;
            default:
                // Unknown codes go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISearch {

            private final IBinder _remote;

            Proxy(IBinder remote) {
                _remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return _remote;
            }

            @Override
            public void createIndex(String documentPath) throws RemoteException {
                call(TRANSACTION_createIndex, documentPath);
            }

            @Override
            public void deleteIndex(String documentId) throws RemoteException {
                call(TRANSACTION_deleteIndex, documentId);
            }

            private void call(int code, String argument) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(argument);
                    // Flags 0 makes a blocking call that waits for the reply, which readException
                    // then inspects.
                    _remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
