/*
 * Holds per-network auto-redirect settings read from the global CM policy XML found in the app
 * profile. initialize empties the map and then load parses the file. The parser's callback fills
 * the map one entry at a time, and getAutoRedirectConfig serves lookups from that map afterwards.
 */
package com.sollevel.cmpolicy;

import android.content.Context;

import com.sollevel.data.AutoRedirectConfig;
import com.sollevel.data.AutoRedirectPolicyXml;
import com.sollevel.data.Config;
import com.sollevel.data.OMFilename;
import com.sollevel.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Auto-redirect policy impl.
 */
public class AutoRedirectPolicy {

    private String TAG = AutoRedirectPolicy.class.getName();
    private static final OMFilename GLOBAL_CMPOLICY_XML_FILENAME = new OMFilename("GlobalCMPolicy", "XML");
    /**
     * Maps a network key to its configs in the order the parser reports them; one network can have
     * several configs, e.g. a NONE entry and an AM_I_ON entry.
     */
    private HashMap<String, List<AutoRedirectConfig>> mAutoRedirectConfigs = new HashMap<>();
    public AutoRedirectPolicyXml policyParamsXml = new AutoRedirectPolicyXml(
            new AutoRedirectPolicyXml.IAutoRedirectPolicy() {
                @Override
                public void addAutoRedirectNetwork(String network, Type type, boolean isEnabled) {
                    // The first entry for a network creates its list and later ones append, so
                    // repeated entries of one type are all kept;
                    // CMPolicyManager.isAutoRedirectEnabled stops at the first match, so the
                    // earliest one wins there.
                    if (mAutoRedirectConfigs.get(network) == null) {
                        List<AutoRedirectConfig> inflConfigs = new ArrayList<>();
                        inflConfigs.add(new AutoRedirectConfig(type, isEnabled));
                        mAutoRedirectConfigs.put(network, inflConfigs);
                    } else {
                        mAutoRedirectConfigs.get(network).add(new AutoRedirectConfig(type, isEnabled));
                    }
                }
            }
    );

    public void initialize(Context context) {
        // Clearing first keeps a second initialize from appending onto the lists left by the
        // previous load.
        mAutoRedirectConfigs.clear();
        load(context);
    }

    private void load(Context context) {
        Config.EnumFileLocation[] locations = {Config.EnumFileLocation.AppProfile};
        File file = Config.getInstance(context).findConfigFile(locations, GLOBAL_CMPOLICY_XML_FILENAME);
        // Without the file the map stays empty, so every lookup returns null.
        if (file == null || !file.exists()) {
            return;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            policyParamsXml.readXML(in);
        } catch (Exception e) {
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

    public List<AutoRedirectConfig> getAutoRedirectConfig(String network) {
        // Null for a network that has no entries.
        return mAutoRedirectConfigs.get(network);
    }

    public enum Type {
        NONE,
        AM_I_ON
    }
}
