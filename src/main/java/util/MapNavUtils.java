/*
 * Checks whether the Amap or Baidu map app is installed, builds the route-planning URI string each
 * app takes, and shifts WGS-84 coordinates to GCJ-02 for them. The builders only format strings;
 * launching the URIs is left to callers.
 */
package util;

import android.content.pm.PackageManager;

import com.renmetor.myapplication2.appliction.MyApplication;

/** Route hand-off to the Amap and Baidu map apps. */
public class MapNavUtils {

    /**
     * Package lookup goes through the application context; any installed package gives true, and a
     * NameNotFoundException is the only path to false.
     */
    public static boolean isInstalled(String packageName) {
        try {
            MyApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAmapInstalled() {
        return isInstalled("com.autonavi.minimap");
    }

    public static boolean isBaiduInstalled() {
        return isInstalled("com.baidu.BaiduMap");
    }

    /**
     * Values are appended exactly as given with no escaping, so callers must pass values already
     * fit for a URI; dev=0 and t=0 are always fixed.
     */
    public static String buildAmapRouteUri(String sourceApplication, String startLat, String startLon, String startName,
                                           String endLat, String endLon, String endName) {
        return "amapuri://route/plan/?sourceApplication=" + sourceApplication
                + "&slat=" + startLat + "&slon=" + startLon + "&sname=" + startName
                + "&dlat=" + endLat + "&dlon=" + endLon + "&dname=" + endName + "&dev=0&t=0";
    }

    /**
     * The argument order differs from the Amap builder: city sits between endLon and endName and
     * sourceApplication comes last; origin and destination are lat,lon pairs followed by a bar and
     * the name, and driving mode is fixed.
     */
    public static String buildBaiduRouteUri(String startLat, String startLon, String startName, String endLat,
                                            String endLon, String city, String endName, String sourceApplication) {
        return "baidumap://map/direction?origin=latlng:" + startLat + "," + startLon + "|name:" + startName
                + "&destination=latlng:" + endLat + "," + endLon + "|name:" + endName
                + "&region=" + city + "&mode=driving&src=" + sourceApplication;
    }

    /** WGS-84 to GCJ-02 (the coordinates the map apps use): {lat, lon}. */
    public static double[] convertCoordinate(double lat, double lon) {
        // x and y are offsets from the reference point lon 105, lat 35; at exactly that point x =
        // y = 0, every sine and sqrt term vanishes, and dLat starts at -100 while dLon starts at
        // 300.
        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        double x = lon - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        // The raw sums are then turned into degrees by latitude-dependent factors built from a, ee
        // and radLat, so the same x, y give a different shift at a different latitude.
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        // The shift is added to every input, since no region check is made here, and the result
        // keeps the lat, lon order of the arguments.
        return new double[]{lat + dLat, lon + dLon};
    }
}
