/*
 * Event carrying one email address, stored as passed to the constructor and returned by its
 * getter.
 */
package com.sollevel.aca;

import com.sollevel.events.OMEvent;

public class OMAcaEmailAddressProvidedEvent extends OMEvent {

    private String mEmailAddress = "";

    public OMAcaEmailAddressProvidedEvent(String emailAddress) {
        mEmailAddress = emailAddress;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }
}
