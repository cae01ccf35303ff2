/* Stand-in for Baidu location (com.baidu.location): a position and, when the platform geocoder knows it, its city. */
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String cityCode;

    public BDLocation(double latitude, double longitude, String city, String cityCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.cityCode = cityCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    /**
     * A postal code from LocationClient, not Baidu's own city code.
     */
    public String getCityCode() {
        return cityCode;
    }
}
