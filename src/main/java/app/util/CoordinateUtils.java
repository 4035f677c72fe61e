/*
 * Converts coordinates and launches a route Intent in whichever supported map app is installed.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import util.MapNavUtils;

/** Hands a route over to a map app, as the home tab does: Amap first, else Baidu. */
public class CoordinateUtils {

    /** GCJ-02 to BD-09: {lat, lon}. */
    public static double[] toBaidu(double lat, double lon) {
        double z = Math.sqrt(lon * lon + lat * lat) + Math.sin(lat * 52.35987755982988) * 2e-05;
        double theta = Math.atan2(lat, lon) + Math.cos(lon * 52.35987755982988) * 3e-06;
        // Works in polar form: z is the radius and theta the angle of the point, each nudged by a
        // small wave term. Fixed offsets are added after converting back, and latitude is returned
        // first.
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    /** The route runs from the start point (the phone) to the end point (the car). */
    public static void navigateTo(Context context, double startLat, double startLon, String startName,
                                  double endLat, double endLon, String endName, String city) {
        String uri = null;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Both points pass through MapNavUtils.convertCoordinate before either branch. The Baidu
        // branch then converts the results again with toBaidu.
        double[] from = MapNavUtils.convertCoordinate(startLat, startLon);
        double[] to = MapNavUtils.convertCoordinate(endLat, endLon);
        if (MapNavUtils.isAmapInstalled()) {
            uri = MapNavUtils.buildAmapRouteUri(context.getPackageName(), String.valueOf(from[0]), String.valueOf(from[1]), startName,
                    String.valueOf(to[0]), String.valueOf(to[1]), endName);
            // Pins the Intent to the Amap package. The Baidu branch sets no package and leaves
            // resolution to the system.
            intent.setPackage("com.autonavi.minimap");
        } else if (MapNavUtils.isBaiduInstalled()) {
            from = toBaidu(from[0], from[1]);
            to = toBaidu(to[0], to[1]);
            uri = MapNavUtils.buildBaiduRouteUri(String.valueOf(from[0]), String.valueOf(from[1]), startName,
                    String.valueOf(to[0]), String.valueOf(to[1]), city, endName, context.getPackageName());
        }
        // With neither app installed the uri stays null and nothing starts, with no message to the
        // user.
        if (uri != null) {
            intent.setData(Uri.parse(uri));
            // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity, for example the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
