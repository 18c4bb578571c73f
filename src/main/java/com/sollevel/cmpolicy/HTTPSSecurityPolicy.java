/*
 * Keeps a TLS protocol list per directory ID, read from the same global CM policy XML in the app
 * profile that AutoRedirectPolicy reads. initialize clears the map and parses the file, the
 * parser's callback stores each list, and getTLSProtocols looks the lists up.
 */
package com.sollevel.cmpolicy;

import android.content.Context;

import com.sollevel.data.Config;
import com.sollevel.data.HTTPSSecurityPolicyXml;
import com.sollevel.data.OMFilename;
import com.sollevel.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * HTTPSSecurityPolicy class holding the TLS protocols allowed per network.
 */
public class HTTPSSecurityPolicy {

    private String TAG = HTTPSSecurityPolicy.class.getName();
    private HashMap<String, String[]> mNetworkTLSProtocols = new HashMap<>();
    private static final OMFilename GLOBAL_CMPOLICY_XML_FILENAME = new OMFilename("GlobalCMPolicy", "XML");

    HTTPSSecurityPolicyXml policyParamsXml = new HTTPSSecurityPolicyXml(
            new HTTPSSecurityPolicyXml.IProtocols() {

                @Override
                public void addNetworkProtocols(String dirid, String[] protocols) {
                    // A later list for the same directory ID replaces the earlier one.
                    mNetworkTLSProtocols.put(dirid, protocols);
                }
            }
    );

    public void initialize(Context context) {
        // Clearing before the load means a directory dropped from the file no longer returns
        // protocols after a second initialize.
        mNetworkTLSProtocols.clear();
        load(context);
    }

    private void load(Context context) {

        Config.EnumFileLocation[] locations = {Config.EnumFileLocation.AppProfile};
        File file = Config.getInstance(context).findConfigFile(locations, GLOBAL_CMPOLICY_XML_FILENAME);
        // Without the file the map stays empty and every lookup returns null.
        if (file == null || !file.exists())
            return;

        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            policyParamsXml.readXML(in);
        } catch (Exception e) {
            // Parse errors are only logged; lists stored before the error remain.
            Log.e(TAG, "Exception:", e.getMessage());
        } finally {
            close(in);
        }
    }

    private void close(FileInputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException:", e.getMessage());
            }
        }
    }

    public String[] getTLSProtocols(String dirid) {
        // Null when no list was parsed for that directory ID.
        String[] protocols = mNetworkTLSProtocols.get(dirid);
        return protocols;
    }
}
