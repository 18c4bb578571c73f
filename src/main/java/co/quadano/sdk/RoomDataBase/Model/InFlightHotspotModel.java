/*
 * Holds an airline, SSID and provider, plus a helper that joins a string list into one delimited
 * string.
 */
package co.quadano.sdk.RoomDataBase.Model;

import java.util.ArrayList;

public class InFlightHotspotModel {
    public String Airline;
    public String SSID;
    public String Provider;

    public InFlightHotspotModel(String airline, String ssid, String provider) {
        Airline = airline;
        SSID = ssid;
        Provider = provider;
    }

    /**
     * Items are joined with "&&*$"; while the result is still empty the next item replaces it, so
     * leading empty strings add no separator.
     */
    public String arrayToString(ArrayList<String > list){
        String strArray = "";
        for(int i=0;i< list.size();i++){

            if(strArray.equalsIgnoreCase(""))
                strArray = list.get(i);
            else
                strArray += "&&*$" + list.get(i);
        }
        return strArray;
    }
}
