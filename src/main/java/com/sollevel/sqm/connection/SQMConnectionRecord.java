/*
 * Base for SQM connection records: attributes live in the inherited SQMHashtable, alongside a
 * record type and subtype. It also names the files involved: the single log file, and the
 * timestamped files queued for upload. Subclasses use formatCommonConnectionFields to emit the
 * shared XML elements, and migrateRecord uses the header and footer to wrap the log contents in
 * one connectionList element.
 */
package com.sollevel.sqm.connection;

import android.content.Context;

import com.sollevel.sqm.SQMHashtable;
import com.sollevel.sqm.SQMRecord;
import com.sollevel.util.Util;

import java.io.File;

/*
 * The base class for SQM connection records.
 */
abstract class SQMConnectionRecord extends SQMHashtable implements SQMRecord
{
    private String mRecType;
    private String mRecSubType;

    public SQMConnectionRecord()
    {
    }

    final static String SQM_DIR = "SQM";
    final static String SQM_CONNECTION_DIR = "Queued/SQMConnection";
    private static final String SQM_FILE = "sqm_connection";

    @Override
    public String getFileName(Context context)
    {
        File sqmDir = Util.getSubDirectory(context, SQM_DIR, SQM_CONNECTION_DIR);
        // Queued files are named from the current clock, for example sqm_connection_12345.xml. If
        // that name exists, one is added to a fresh clock reading, and the new name is not checked
        // again.
        String fileName = SQM_FILE + "_" + System.currentTimeMillis() + ".xml";

        File sqmFile = new File(sqmDir, fileName);
        if(sqmFile.exists())
        {
            // paranoid check in case two files with same name created with in one millisecond
            fileName = SQM_FILE + "_" + (System.currentTimeMillis() +1) + ".xml";
            sqmFile = new File(sqmDir, fileName);
        }

        return sqmFile.toString();
    }

    @Override
    public String getSQMLogFileName(Context context)
    {
        // The log file has the fixed name sqm_connection.xml in the app's private SQM directory,
        // separate from the Queued/SQMConnection subdirectory used for upload files.
        File sqmFile = new File(context.getDir(SQM_DIR, Context.MODE_PRIVATE), SQM_FILE+".xml");
        return sqmFile.toString();
    }

    @Override
    public String getAtrributeValue(String name)
    {
        return get(name);
    }
    /* (non-Javadoc)
     * @see com.sollevel.sqm.SQMRecord#getRecType()
     */
    @Override
    public String getRecType()
    {
        return mRecType;
    }
    /* (non-Javadoc)
     * @see com.sollevel.sqm.SQMRecord#setRecType(java.lang.String)
     */
    @Override
    public void setRecType(String recType)
    {
        mRecType = recType;
    }
    /* (non-Javadoc)
     * @see com.sollevel.sqm.SQMRecord#getSubRecType()
     */
    @Override
    public String getSubRecType()
    {
        return mRecSubType;
    }
    /* (non-Javadoc)
     * @see com.sollevel.sqm.SQMRecord#setSubRecType(java.lang.String)
     */
    @Override
    public void setSubRecType(String subRecType)
    {
        mRecSubType = subRecType;
    }

    @Override
    public boolean containsAttribute(String name)
    {
        return this.containsKey(name);
    }

    /**
     * Emits the common elements in this fixed order, one line each, for example startTime 5 as
     * "<startTime>5</startTime>"; null or empty attributes are left out.
     */
    String formatCommonConnectionFields()
    {
        StringBuffer buff = new StringBuffer(1000);
        addAttribute(buff, "startTime");
        addAttribute(buff, "endTime");
        addAttribute(buff, "sessionId");
        addAttribute(buff, "userId");
        addAttribute(buff, "profileId");
        addAttribute(buff, "connectionStatus");
        addAttribute(buff, "connectionStatusCode");
        addAttribute(buff, "disconnectReasonCode");
        addAttribute(buff, "connectReason");
        addAttribute(buff, "clientIPAddress");
        addAttribute(buff, "uploadedBytes");
        addAttribute(buff, "downloadedBytes");
        addAttribute(buff, "baseSessionId");
        // connectionDiagnostics is read through getRawAttribute instead of getAttribute, unlike
        // the fields above.
        addRawAttribute(buff, "connectionDiagnostics");
        return buff.toString();
    }

    protected void addAttribute(StringBuffer buff, String name)
    {
        String value = getAttribute(name);
        // Null and empty values produce no element, so a missing attribute leaves no empty tag.
        if(value != null && value.length() > 0)
           buff.append( String.format("<%s>%s</%s>\n", name, value, name) );
    }

    void addRawAttribute(StringBuffer buff, String name)
    {
        String val = getRawAttribute(name);
        if(val != null && val.length() > 0)
            buff.append( String.format("<%s>%s</%s>\n", name, val, name) );
    }

    @Override
    public boolean appendFile()
    {
        // Returns true for every connection record.
        return true;
    }
    /*  SQM connection XML is a list so
     * we start with <connectionList> */
    public String getXMLHeader()
    {
        return "<connectionList>";
    }
    /*  Closes the <connectionList> element */
    public String getXMLFooter()
    {
        return "</connectionList>";
    }
}
