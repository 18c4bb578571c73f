/*
 * Starts a new AcaMigrationRecordCreator thread for each non-null ACA migration recording event,
 * asking it to create a diagnostic record from the event payload with the context given at
 * construction.
 */
package com.sollevel.sqm;

import android.content.Context;

import com.sollevel.aca.OMAcaMigrationRecordingEvent;
import com.sollevel.receiver.OMEventReceiver;

/**
 * Listener for the ACA Migration Recording Events
 */
public class ACAMigrationRecordingListener extends OMEventReceiver<OMAcaMigrationRecordingEvent> {

    private final Context mContext;

    public ACAMigrationRecordingListener(Context context) {
        super();
        mContext = context;
    }

    @Override
    public void onEvent(OMAcaMigrationRecordingEvent event) {
        if(event != null)
            new AcaMigrationRecordCreator(SQMHelper.EnumAction.CREATE,event.getPayload(),mContext).start();
    }
}
