/*
 * Carries a provisioning operation state and result across an Android Parcel. Each enum is written
 * as its ordinal int and rebuilt by indexing the enum's values() array. CREATOR lets the platform
 * rebuild instances from a Parcel or allocate arrays of them, and the getters return the two
 * values to the receiving side.
 */
package com.sollevel.update;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parceable object passed between profile update and other components
 *
 */
public class ProvisionMessageParceable implements Parcelable {
    private ProvisionManager.ProvisionOperationState mProvisionOperationState;
    private ProvisionManager.ProvisionResult mProvisionResult;

    public ProvisionMessageParceable(
            ProvisionManager.ProvisionOperationState poState, ProvisionManager.ProvisionResult pResult) {
        mProvisionOperationState = poState;
        mProvisionResult = pResult;
    }

    /**
     * createFromParcel delegates to the Parcel constructor, so reading and writing stay defined in
     * one class.
     */
    public static final Parcelable.Creator<ProvisionMessageParceable> CREATOR =
        new Parcelable.Creator<ProvisionMessageParceable>() {

            public ProvisionMessageParceable createFromParcel(Parcel in) {
                return new ProvisionMessageParceable(in);
            }

            public ProvisionMessageParceable[] newArray(int size) {
                return new ProvisionMessageParceable[size];
            }
        };

    public ProvisionMessageParceable(Parcel in) {
        // Reads must follow the write order, state first and then result. Because the ordinal
        // indexes values(), both sides need the same enum declaration order; an out-of-range int
        // throws ArrayIndexOutOfBoundsException.
        mProvisionOperationState = ProvisionManager.ProvisionOperationState.values()[in.readInt()];
        mProvisionResult = ProvisionManager.ProvisionResult.values()[in.readInt()];
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (mProvisionOperationState != null)
            dest.writeInt(mProvisionOperationState.ordinal());
        if (mProvisionResult != null)
            dest.writeInt(mProvisionResult.ordinal());
    }

    public ProvisionManager.ProvisionResult getResult() {
        return mProvisionResult;
    }

    public ProvisionManager.ProvisionOperationState getOperationState() {
        return mProvisionOperationState;
    }
}
