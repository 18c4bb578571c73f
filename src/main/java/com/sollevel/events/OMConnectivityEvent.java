/*
 * Connectivity change event holding a connection state, a network type string and whether the app
 * or the OS raised it. writeToParcel and the Parcel constructor must stay in step: the state goes
 * first as its enum ordinal, with -1 standing for null, then the network type string. The source
 * is not written, so an event rebuilt from a parcel reports APP from the field default.
 */
package com.sollevel.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollevel.constants.EnumConnectionState;

/**
 * Event for connectivity changes
 *
 */
public class OMConnectivityEvent extends OMEvent {

    private EnumConnectionState mConnectionState;
    private String mNetworkType;
    /**
     * Default for the two constructors that take no source, the Parcel one included.
     */
    private EventSource mSource = EventSource.APP;

    public OMConnectivityEvent(Parcel parcel) {
        int stateOrdinal = parcel.readInt();
        // Stored ordinals depend on the declaration order of EnumConnectionState, so reordering
        // its constants changes what a parcelled value decodes to; -1 maps back to null.
        mConnectionState = stateOrdinal < 0 ? null : EnumConnectionState.values()[stateOrdinal];
        mNetworkType = parcel.readString();
    }

    public OMConnectivityEvent(EnumConnectionState status, String networkType) {
        mConnectionState = status;
        mNetworkType =  networkType;
    }

    /**
     * have source of event
     */
    public OMConnectivityEvent(EnumConnectionState status, String networkType, EventSource source) {
        mConnectionState = status;
        mNetworkType =  networkType;
        mSource = source;
    }
    /**
     * write to parcel
     *
     * @param out
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mConnectionState != null ? mConnectionState.ordinal() : -1);

        out.writeString(mNetworkType);

    }

    /**
     * create new connectivity event
     */
    public static final Parcelable.Creator<OMConnectivityEvent> CREATOR
            = new Parcelable.Creator<OMConnectivityEvent>() {
        // Android calls CREATOR to rebuild the event from a parcel, and it delegates to the Parcel
        // constructor above.
        @Override
        public OMConnectivityEvent createFromParcel(Parcel in) {
            return new OMConnectivityEvent(in);
        }

        @Override
        public OMConnectivityEvent[] newArray(int size) {
            return new OMConnectivityEvent[size];
        }
    };

    /**
     * @return connection state
     */
    public EnumConnectionState getConnectionState() {
        return mConnectionState;
    }

    /**
     * @return networktype like wifi,mobile,null
     */
    public String getNetworkType() {
        return mNetworkType;
    }

    public EventSource getSource() {
        return mSource;
    }

    /** @enum add source as app or os events for handling connectivity change */
    public enum EventSource {
        OS,
        APP
    }
}
