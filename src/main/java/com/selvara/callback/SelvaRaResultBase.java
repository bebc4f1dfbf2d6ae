package com.selvara.callback;

import com.amap.api.location.AMapLocation;

import java.io.Serializable;

/**
 * What every result handed to the host carries: the HTTP status of a failed request (0 when none)
 * and where the device was. The location fields stay unset until setAMapLocation gets a location.
 */
public class SelvaRaResultBase implements Serializable {

    public int statusCode;
    public String country;
    public String province;
    public String city;
    public String district;
    public String address;
    public double latitude;
    public double longitude;

    /**
     * Copies the place out of an AMap fix. A null location leaves the fields as they are.
     */
    public void setAMapLocation(AMapLocation location) {
        if (location == null) {
            return;
        }
        country = location.getCountry();
        province = location.getProvince();
        city = location.getCity();
        district = location.getDistrict();
        address = location.getAddress();
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
