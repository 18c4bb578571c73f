/*
 * Records a place by sub-locality, city and country, with a count and coordinates.
 */
package co.quadano.sdk.RoomDataBase.Model;

public class MelrerenLSCity {
    /**
     * Not set by the constructor, so it stays 0 until assigned.
     */
    public int id;

    public String subLocality;
    public String city;
    public String country;
    public int count;
    public Double latitude;
    public Double longitude;

    public MelrerenLSCity(String subLocality, String city, String country, int count, Double latitude, Double longitude) {
        this.subLocality = subLocality;
        this.city = city;
        this.country = country;
        this.count = count;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
