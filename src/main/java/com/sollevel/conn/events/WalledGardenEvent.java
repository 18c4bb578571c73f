/*
 * Reports a walled-garden finding for a Wi-Fi network through a WalledGardenPayload. The three
 * constructors differ in whether the captive-portal flag is given and in which argument order. The
 * flag can also be set later, which updates either a WalledGardenPayload or a ServiceCheckPayload.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.payload.ServiceCheckPayload;
import com.sollevel.conn.payload.WalledGardenPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.statemachine.OMPayload;

public class WalledGardenEvent extends ConnectivityEvent {

    public WalledGardenEvent(EnumConnectionMode conMode, WiFiNetwork conn) {
        super("WalledGardenEvent");
        mPayload = new WalledGardenPayload(conMode, conn);
    }
    
    public WalledGardenEvent(boolean isBehindCaptivePortal, EnumConnectionMode conMode, WiFiNetwork conn) {
        super("WalledGardenEvent");
        mPayload = new WalledGardenPayload(isBehindCaptivePortal, conMode, conn);
    }
    
    /**
     * Takes the same values as the constructor above in a different order, and calls the payload
     * constructor with the matching order.
     */
    public WalledGardenEvent(EnumConnectionMode conMode, WiFiNetwork conn, boolean isBehindCaptivePortal) {
        super("WalledGardenEvent");
        mPayload = new WalledGardenPayload(conMode, conn, isBehindCaptivePortal);
    }

    /**
     * Checks the payload type at run time so that a ServiceCheckPayload is handled too; any other
     * type, or a null payload, is ignored without error.
     */
    public void setBehindCaptivePortal(boolean isBehindCaptivePortal) {
        OMPayload payload = super.getPayload();
        if (payload instanceof WalledGardenPayload)
            ((WalledGardenPayload)payload).setBehindCaptivePortal(isBehindCaptivePortal);
        else if (payload instanceof ServiceCheckPayload)
            ((ServiceCheckPayload)payload).setBehindCaptivePortal(isBehindCaptivePortal);
    }
}
