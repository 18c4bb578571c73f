// Stand-in for the In-app Billing v3 AIDL interface (com/android/vending/billing/IInAppBillingService.aidl; no aidl
// tool runs in this build): the Binder interface of the Play Store's billing service, written as aidl would generate
// it, with only the five methods the app calls. The Play Store itself is not here, so binding to it never connects.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        static final int TRANSACTION_isBillingSupported = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getSkuDetails = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getBuyIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_consumePurchase = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) return (IInAppBillingService) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static Bundle readBundle(Parcel p) {
            return p.readInt() != 0 ? Bundle.CREATOR.createFromParcel(p) : null;
        }

        private static void writeBundle(Parcel p, Bundle b) {
            if (b == null) {
                p.writeInt(0);
            } else {
                p.writeInt(1);
                b.writeToParcel(p, 0);
            }
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes past consumePurchase go to Binder, which answers false, so the Play
            // interface's further methods are not served.
            if (code < TRANSACTION_isBillingSupported || code > TRANSACTION_consumePurchase) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int api = data.readInt();
            String pkg = data.readString();
            switch (code) {
                case TRANSACTION_isBillingSupported:
                    int supported = isBillingSupported(api, pkg, data.readString());
                    reply.writeNoException();
                    reply.writeInt(supported);
                    return true;
                case TRANSACTION_getSkuDetails: {
                    String type = data.readString();
                    Bundle result = getSkuDetails(api, pkg, type, readBundle(data));
                    reply.writeNoException();
                    writeBundle(reply, result);
                    return true;
                }
                case TRANSACTION_getBuyIntent: {
                    Bundle result = getBuyIntent(api, pkg, data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    writeBundle(reply, result);
                    return true;
                }
                case TRANSACTION_getPurchases: {
                    Bundle result = getPurchases(api, pkg, data.readString(), data.readString());
                    reply.writeNoException();
                    writeBundle(reply, result);
                    return true;
                }
                default:
                    int consumed = consumePurchase(api, pkg, data.readString());
                    reply.writeNoException();
                    reply.writeInt(consumed);
                    return true;
            }
        }

        private static class Proxy implements IInAppBillingService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code, int api, String pkg, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(api);
                    data.writeString(pkg);
                    for (int i = 0; i < args.length; i++) {
                        // Only getSkuDetails ends with a Bundle; every other argument is a String.
                        if (code == TRANSACTION_getSkuDetails && i == args.length - 1) writeBundle(data, (Bundle) args[i]);
                        else data.writeString((String) args[i]);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private int callInt(int code, int api, String pkg, Object... args) throws RemoteException {
                Parcel reply = call(code, api, pkg, args);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            private Bundle callBundle(int code, int api, String pkg, Object... args) throws RemoteException {
                Parcel reply = call(code, api, pkg, args);
                try {
                    return readBundle(reply);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
                return callInt(TRANSACTION_isBillingSupported, apiVersion, packageName, type);
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
                return callBundle(TRANSACTION_getSkuDetails, apiVersion, packageName, type, skusBundle);
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
                return callBundle(TRANSACTION_getBuyIntent, apiVersion, packageName, sku, type, developerPayload);
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
                return callBundle(TRANSACTION_getPurchases, apiVersion, packageName, type, continuationToken);
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
                return callInt(TRANSACTION_consumePurchase, apiVersion, packageName, purchaseToken);
            }
        }
    }
}
