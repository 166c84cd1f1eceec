/*
 * Defines a binder interface with one call that sends an optional Bundle and returns an optional
 * Bundle under the install-referrer service descriptor. asInterface returns the local
 * implementation when the binder lives in this process, and otherwise wraps the binder in a proxy.
 * The proxy marshals the call and the stub's onTransact unmarshals it. Both sides write each
 * Bundle as an int presence flag of 1 or 0, followed by the Bundle only when the flag is 1.
 */
package com.veltelin.referrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public interface InstallReferrerInterface extends IInterface {
  Bundle getInstallReferrer(Bundle bundle);

  /**
   * Stub side of the binder interface. Both ends must use the same descriptor string and
   * transaction code FIRST_CALL_TRANSACTION.
   */
  public static abstract class InstallReferrerStub extends Binder implements InstallReferrerInterface {
    public static InstallReferrerInterface asInterface(IBinder binder) {
      if (binder == null)
        return null; 
      IInterface iInterface = binder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
      // queryLocalInterface yields an object only for a binder in this process registered under
      // this descriptor; otherwise callers get a proxy that transacts remotely.
      return (iInterface != null && iInterface instanceof InstallReferrerInterface) ? (InstallReferrerInterface)iInterface : new InstallReferrerProxy(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
      try {
        // INTERFACE_TRANSACTION is answered with the descriptor so callers can check it, and any
        // other code goes to Binder's default handling.
        if (code != FIRST_CALL_TRANSACTION) {
          if (code != INTERFACE_TRANSACTION)
            return super.onTransact(code, data, reply, flags);
          reply.writeString("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
          return true;
        }
        // Rejects parcels whose interface token differs from this descriptor, which is the token
        // the proxy writes first.
        data.enforceInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
        Bundle result = getInstallReferrer((data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null);
        // The no-exception header must precede the result so that the proxy's readException
        // consumes it before reading the presence flag.
        reply.writeNoException();
        if (result != null) {
          reply.writeInt(1);
          result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        } else {
          reply.writeInt(0);
        }
        return true;
      } catch (Throwable throwable) {
        throw sneakyThrow(throwable);
      }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
    }

    private static class InstallReferrerProxy implements InstallReferrerInterface {
      private IBinder remote;

      InstallReferrerProxy(IBinder binder) {
        this.remote = binder;
      }

      @Override
      public IBinder asBinder() {
        return this.remote;
      }

      @Override
      public Bundle getInstallReferrer(Bundle bundle) {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            if (bundle != null) {
              data.writeInt(1);
              bundle.writeToParcel(data, 0);
            } else {
              data.writeInt(0);
            }
            this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // Rethrows any exception the remote side wrote, before the result flag is read.
            reply.readException();
            return (reply.readInt() != 0) ? Bundle.CREATOR.createFromParcel(reply) : null;
          } finally {
            reply.recycle();
            data.recycle();
          }
        } catch (Throwable throwable) {
          throw sneakyThrow(throwable);
        }
      }

      // Rethrows any throwable without declaring it.
      private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
      }
    }
  }
}
