/*
 * Computes the great-circle distance between two coordinates and checks whether the current map
 * location lies within range of an active inspection site. isInInspectionDistance reads the sites
 * from S2iClientManager.mClientInit and the position from the S2iClientManager instance, then
 * applies the distance formula to each site.
 */
package com.selvara.util;

import com.amap.api.location.AMapLocation;
import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.nanogrid.model.ClientinitResponseModel;
import com.selvara.okhttp.nanogrid.model.SoftwareInspectionLocation;

import java.util.List;

public class DistanceUtil {

    /**
     * 计算两个经纬度坐标之间的球面距离，返回值单位为米
     */
    public static double distanceInKmBetweenEarthCoordinates(double lat1, double lon1, double lat2, double lon2) {
        double earthRadiusKm = 6371;

        double dLat = degreesToRadians(lat2 - lat1);
        double dLon = degreesToRadians(lon2 - lon1);

        lat1 = degreesToRadians(lat1);
        lat2 = degreesToRadians(lat2);

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(lat1) * Math.cos(lat2);
        // atan2 of sqrt(a) and sqrt(1-a) yields the central angle without the domain errors asin
        // can hit when rounding pushes a slightly past 1.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return (earthRadiusKm * c * 1000);
    }

    private static double degreesToRadians(double degrees) {
        return degrees * Math.PI / 180;
    }

    /**
     * Returns true at the first site with state 1 whose distance is at most its inspectionRange,
     * which is compared directly against meters. Missing config, no sites, no active site or no
     * location all return false.
     */
    public static boolean isInInspectionDistance() {
        ClientinitResponseModel mClientInit = S2iClientManager.mClientInit;
        if (mClientInit != null && mClientInit.getSoftware() != null) {
            List<SoftwareInspectionLocation> softwareInspectionLocations = mClientInit.getSoftware().getSoftwareInspectionLocations();
            if (softwareInspectionLocations != null) {
                for (SoftwareInspectionLocation s : softwareInspectionLocations) {
                    if (s.getState() == 1) {
                        double range = s.getInspectionRange();
                        AMapLocation location = S2iClientManager.getInstance().getaMapLocation();
                        if (location == null) {
                            // The location is the same for every site, so a missing fix ends the
                            // loop rather than skipping one entry.
                            break;
                        }
                        boolean isInDistance = DistanceUtil.distanceInKmBetweenEarthCoordinates(
                                location.getLatitude(), location.getLongitude(),
                                s.getLatitude(), s.getLongitude()) <= range;
                        if (isInDistance) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
