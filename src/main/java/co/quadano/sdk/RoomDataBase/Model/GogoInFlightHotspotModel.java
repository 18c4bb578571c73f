/*
 * Holds an airline, SSID and provider, plus a helper that joins a string list into one delimited
 * string.
 */
package co.quadano.sdk.RoomDataBase.Model;

import java.util.ArrayList;

public class GogoInFlightHotspotModel {
    public String Airline;
    public String SSID;
    public String Provider;

    public GogoInFlightHotspotModel(String airline, String ssid, String provider) {
        Airline = airline;
        SSID = ssid;
        Provider = provider;
    }


    /**
     * Joins the items with "&&*$" between them, e.g. ["a","b"] gives "a&&*$b"; an empty list gives
     * "".
     */
    public String arrayToString(ArrayList<String > list){
        String strArray = "";
        for(int i=0;i<list.size();i++){

            if(strArray.equalsIgnoreCase(""))
                strArray = list.get(i);
            else
                strArray += "&&*$" + list.get(i);
        }
        return strArray;
    }
}
