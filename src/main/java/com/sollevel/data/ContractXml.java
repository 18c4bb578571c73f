/*
 * Loads Contract.xml from a directory given at construction and hands two results to an
 * IContractXmlMgr callback: a contract id built from the root element's attributes, and a
 * preferred rate selection type taken from the RateSelector element's text. load opens the file
 * and calls readXML, which passes events to processXml. Nothing is reported when the file does not
 * exist.
 */
package com.sollevel.data;

import com.sollevel.util.Constants;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *
 * Parse contract.xml
 *
 */

public class ContractXml extends XmlConfig {
    /** File name for the Contract  */
    private static final String FILENAME = "Contract.xml";
    private static final String TAG = "OM.ContractXml";
    private static final String CONTRACT = "Contract";
    private static final String RATESELECTOR = "RateSelector";
    private static final String ATTR_ID = "id";
    private static final String ATTR_DELIMITER = "delimiter";
    private static final String ATTR_VERSION = "version";


    private static final String[] CONTRACT_PATH = { CONTRACT };
    private static final String[] RATE_SELECTOR_PATH = { CONTRACT, RATESELECTOR};

    /**
     * Joined directly to the file name, so it must end with a path separator.
     */
    private String mPath = "";

    private IContractXmlMgr mContractXmlMgr;

    public ContractXml(String locPath, IContractXmlMgr contractMgr) {
        this.mContractXmlMgr = contractMgr;
        mPath = locPath;
    }

    protected boolean processXml(XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();

        switch (eventType) {
            case XmlPullParser.START_TAG:
                 if (isCurrentPath(CONTRACT_PATH)) {
                     String id = parser.getAttributeValue(null, ATTR_ID);
                     String delimiter = parser.getAttributeValue(null, ATTR_DELIMITER);
                     String version = parser.getAttributeValue(null, ATTR_VERSION);
                     // Runs when at least one of the three attributes is non-empty. The parts are
                     // joined in order, e.g. id C1, delimiter -, version 2 give C1-2.
                     if(!StringUtil.isNullOrEmpty(id) || !StringUtil.isNullOrEmpty(delimiter) || !StringUtil.isNullOrEmpty(version)) {
                         mContractXmlMgr.setContractId(id + delimiter + version);
                     }
                 }
                 break;
            case XmlPullParser.END_TAG:
    			if (isCurrentPath(RATE_SELECTOR_PATH)) {
                    String rateType = getText();
                    // Only the exact single letters T and V, compared case-sensitively, select a
                    // type; any other text makes no call to the manager.
                    if (rateType.compareTo("T") == 0) {
                        mContractXmlMgr.setPreferedRateSelectionType(Constants.EnumAccessRateType.Time);
                    } else if (rateType.compareTo("V") == 0) {
                        mContractXmlMgr.setPreferedRateSelectionType(Constants.EnumAccessRateType.Volume);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Load the contract xml and read it
     */
    public void load() {
        // Any exception while opening or parsing is logged with the same missing-file message, and
        // the stream is closed in finally whether or not it was opened.
        FileInputStream fis = null;
        try {
            File fileNameAndPath = new File(mPath + FILENAME);
            if (fileNameAndPath.exists()) {
                fis = new FileInputStream(fileNameAndPath);
                readXML(fis);
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("%s does not exist", FILENAME));
        } finally {
            Config.close(fis);
        }
    }


    /**
     * Callback for parsed values: setContractId is called from the root start tag and
     * setPreferedRateSelectionType from the RateSelector end tag.
     */
    public interface IContractXmlMgr {
        public void setPreferedRateSelectionType(Constants.EnumAccessRateType rateType);
        public void setContractId(String contractId);
    }
}
