/*
 * A single key and value string pair, set by the constructor.
 */
package co.quadano.sdk.RoomDataBase.Model;

public class MelrerenLocalData {
    public String key;
    public String value;

    public MelrerenLocalData(String key, String value){
        this.key = key;
        this.value = value;
    }
}
