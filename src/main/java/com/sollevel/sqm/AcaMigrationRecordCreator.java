package com.sollevel.sqm;

import android.content.Context;

import com.sollevel.aca.AcaMigrationDiagPayload;
import com.sollevel.util.iPassThread;

/**
 * Runs one SQM action off the calling thread; only CREATE and UPLOAD do anything, any other action
 * makes run() a no-op.
 */
public class AcaMigrationRecordCreator extends iPassThread {

    final SQMHelper.EnumAction mAction;
    private AcaMigrationDiagPayload mPayload;
    private Context mContext;

    /**
     * Constructor for ACA MIGRATION RECORD UPLOAD COMMAND
     * @param action Action Called
     * @param context : Context of the callee
     */
    public AcaMigrationRecordCreator(SQMHelper.EnumAction action,Context context) {
        super("OM.AcaMigrationRecordCreator");
        mAction = action;
        mContext = context;
    }

    /**
     * Constructor for CREATE RECORD
     * @param action Action Called
     * @param payload Current Payload (acaRequest and acaResponse params )
     * @param context : Context of the callee
     */
    public AcaMigrationRecordCreator(SQMHelper.EnumAction action, AcaMigrationDiagPayload payload, Context context) {
        super("OM.AcaMigrationRecordCreator");
        mAction = action;
        mPayload = payload;
        mContext = context;
    }


    @Override
    public void run() {
        // Both branches go through the shared SQMAcaDiagHelper instance.
        if (mAction == SQMHelper.EnumAction.CREATE)
            SQMAcaDiagHelper.getInstance(mContext).createACADiagnosticRecord(mPayload);
        else if (mAction == SQMHelper.EnumAction.UPLOAD)
            SQMAcaDiagHelper.getInstance(mContext).sendAcaDigRecords();
    }

}
