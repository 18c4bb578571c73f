/*
 * Gson target that splits a response into two WifiObj lists under the keys "connectable" and
 * "nonConnectable". Each getter returns the stored list itself, or null when its key was missing
 * from the JSON.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MelrerenHotspotDatas {
    @SerializedName("connectable")
    private ArrayList<WifiObj> connectable;
    @SerializedName("nonConnectable")
    private ArrayList<WifiObj> nonConnectable;

    public ArrayList<WifiObj> getConnectable() {
        return connectable;
    }

    public ArrayList<WifiObj> getNonConnectable() {
        return nonConnectable;
    }
}
