/*
 * A Binder contract for the backup service: one call returns home files as bundles, the other
 * restores from metadata and resource URI lists and reports success. Stub decodes incoming
 * transactions into those two methods and writes their results back, so a service only has to
 * implement them.
 */
package com.miui.home.launcher.cloudbackup;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IBackupRestoreHome extends IInterface {
    List<Bundle> backupHome() throws RemoteException;

    boolean restoreHome(List<Uri> metadataUris, List<Uri> resourceUris) throws RemoteException;

    abstract class Stub extends Binder implements IBackupRestoreHome {
        /**
         * Transaction codes a remote caller must send: 1 selects backup and 2 selects restore.
         */
        static final int TRANSACTION_backupHome = 1;
        static final int TRANSACTION_restoreHome = 2;

        public Stub() {
            // Registers this object under the descriptor string, so queryLocalInterface with that
            // name returns it directly.
            attachInterface(this, "com.miui.home.launcher.cloudbackup.IBackupRestoreHome");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.miui.home.launcher.cloudbackup.IBackupRestoreHome");
                    return true;
                }
                case TRANSACTION_backupHome: {
                    // enforceInterface checks that the caller wrote this same descriptor first and
                    // throws if not.
                    data.enforceInterface("com.miui.home.launcher.cloudbackup.IBackupRestoreHome");
                    List<Bundle> bundles = backupHome();
                    reply.writeNoException();
                    // A null result from backupHome is written as a length of -1, which the
                    // reading side turns back into null.
                    reply.writeTypedList(bundles);
                    return true;
                }
                case TRANSACTION_restoreHome: {
                    data.enforceInterface("com.miui.home.launcher.cloudbackup.IBackupRestoreHome");
                    // The first list read is taken as the metadata URIs and the second as the
                    // resource URIs, so the caller must write them in that order.
                    boolean result = restoreHome(data.createTypedArrayList(Uri.CREATOR), data.createTypedArrayList(Uri.CREATOR));
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default: {
                    // Any other code, such as a standard dump request, falls through to Binder's
                    // default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }
}
