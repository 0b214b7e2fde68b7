/*
 * Describes a circular area, a centre plus a radius in metres defaulting to 150, and tracks
 * through the updated flag whether incoming fixes fall inside it. Static helpers save last-known
 * fixes as newline-separated text in the secondary preferences: encodeFix writes seven fields,
 * parseFix accepts four or seven, and getLastFix falls back to these records when LocationManager
 * has no fix. providerFlags uses bit 1 for GPS and bit 2 for network, defaulting to 3 for both.
 * serialize leaves out radius and flags at their defaults, and the restoring constructor supplies
 * those same defaults.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.google.android.maps.GeoPoint;

public class LocationElement extends TaskerItem implements EventMatcher {
    private double latitude, longitude;
    private float radius = 150;
    private int providerFlags = 3;

    public LocationElement() {
        super(3);
    }

    /**
     * The type and version are checked before any field is read; a missing "rad" or "prv" becomes
     * 150 or 3.
     */
    public LocationElement(ConfigBundle bundle) {
        super(3);
        bundle.checkTypeVersion(getTypeName(), getVersion());
        latitude = bundle.getDouble("lat");
        longitude = bundle.getDouble("long");
        radius = bundle.getFloat("rad", 150.0F);
        providerFlags = bundle.getInt("prv", 3);
        super.restore(bundle);
    }

    public static Location getLastFix(Context context, String provider) {
        // "location" is the Context.LOCATION_SERVICE name; with no service the result is null, and
        // a null system fix falls back to the saved record for "network" or "gps" only.
        LocationManager locationManager = (LocationManager)context.getSystemService("location");
        if (locationManager == null)
            return null;
        Location loc = locationManager.getLastKnownLocation(provider);
        if (loc == null) {
            if (provider.equals("network")) {
                String fix = TaskerUtils.getSecondaryPrefs(context).getString("lastNetFix", null);
                if (fix != null)
                    loc = parseFix(fix);
            } else if (provider.equals("gps")) {
                String fix = TaskerUtils.getSecondaryPrefs(context).getString("lastGPSFix", null);
                if (fix != null)
                    loc = parseFix(fix);
            } else {
                Logger.logWarn("TaskerContext", "getLastFix: unknown provider: " + provider);
            }
        }
        return loc;
    }

    /**
     * Lines are latitude, longitude, accuracy, provider and optionally time, speed and altitude;
     * trimming removes encodeFix's trailing newline so a full record splits into seven. E.g.
     * "51.5\n-0.1\n20.0\nnetwork" gives a network Location with accuracy 20. Any other line count
     * or an unparsable number logs an error and returns null.
     */
    public static Location parseFix(String record) {
        Location loc = null;
        record = record.trim();
        String[] mems = record.split("\n");
        if (mems.length == 4 || mems.length == 7) {
            try {
                loc = new Location(mems[3]);
                loc.setLatitude(Double.parseDouble(mems[0]));
                loc.setLongitude(Double.parseDouble(mems[1]));
                loc.setAccuracy(Float.parseFloat(mems[2]));
                if (mems.length == 7) {
                    loc.setTime(Long.parseLong(mems[4]));
                    loc.setSpeed(Float.parseFloat(mems[5]));
                    loc.setAltitude(Double.parseDouble(mems[6]));
                }
            } catch (NumberFormatException e) {
                loc = null;
                Logger.logError("TaskerContext", "restoreLastFixes: nfe: " + record);
            }
        } else {
            loc = null;
            Logger.logError("TaskerContext", "restoreLastFixes: invalid record length " + mems.length + ": " + record);
        }
        return loc;
    }

    public static GeoPoint makeGeoPoint(double lat, double lon) {
        // Converts degrees to microdegrees by truncating toward zero, e.g. 51.5000009 gives
        // 51500000.
        return new GeoPoint((int)(lat * 1000000.0D), (int)(lon * 1000000.0D));
    }

    public static String getTypeName() {
        return "Loc";
    }

    public static String formatLocation(Location loc) {
        return loc == null ? "0,0" : loc.getLatitude() + "," + loc.getLongitude();
    }

    public static String formatGeoPoint(GeoPoint gp) {
        return String.valueOf((double)gp.getLatitudeE6() / 1000000.0D) + "," + String.valueOf((double)gp.getLongitudeE6() / 1000000.0D);
    }

    public static void saveLastNetFix(Context c, Location location) {
        saveFix(c, "lastNetFix", location);
    }

    /**
     * commit writes synchronously, and the record replaces any earlier fix stored under the same
     * key.
     */
    private static void saveFix(Context context, String key, Location location) {
        SharedPreferences prefs = TaskerUtils.getSecondaryPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, encodeFix(location)).commit();
    }

    /**
     * True only when a's accuracy radius is no larger than b's and a is under 10 seconds old; e.g.
     * a at 10 m taken 4 s ago against b at 25 m gives true. b is read whenever a is non-null.
     */
    public static boolean isBetterFix(Location a, Location b) {
        if (a == null)
            return false;
        boolean isBetter = false;
        if (b.getAccuracy() >= a.getAccuracy()) {
            long timeSince = System.currentTimeMillis() - a.getTime();
            if (timeSince < 10000L)
                isBetter = true;
        }
        return isBetter;
    }

    public static int getVersion() {
        return 1;
    }

    public static GeoPoint parseGeoPoint(String coordinateString) {
        double[] fix = parseCoordinates(coordinateString);
        return fix == null ? null : makeGeoPoint(fix[0], fix[1]);
    }

    public static String encodeFix(Location loc) {
        StringBuilder sb = new StringBuilder();
        sb.append(loc.getLatitude()).append("\n");
        sb.append(loc.getLongitude()).append("\n");
        sb.append(loc.getAccuracy()).append("\n");
        sb.append(loc.getProvider()).append("\n");
        sb.append(loc.getTime()).append("\n");
        sb.append(loc.getSpeed()).append("\n");
        sb.append(loc.getAltitude()).append("\n");
        return sb.toString();
    }

    public static void saveLastGpsFix(Context c, Location loc) {
        saveFix(c, "lastGPSFix", loc);
    }

    public static double[] toCoordinates(GeoPoint gp) {
        return new double[] {
            (double)gp.getLatitudeE6() / 1000000D,
            (double)gp.getLongitudeE6() / 1000000D
        };
    }

    public static double[] parseCoordinates(String text) {
        // Whitespace is stripped first, so " 51.5 , -0.1 " parses; blank text yields 0,0, while
        // anything other than two parts, or a part TaskerUtils.parseDouble returns null for,
        // yields null.
        text = text.replaceAll("\\s", "");
        double fix[];
        if (TextUtils.isEmpty(text)) {
            fix = (new double[] {
                0.0D, 0.0D
            });
        } else {
            String elements[] = text.split(",");
            if (elements.length == 2) {
                Double lat = TaskerUtils.parseDouble(elements[0]);
                Double lng = TaskerUtils.parseDouble(elements[1]);
                if (lat != null && lng != null)
                    fix = (new double[] {
                        lat.doubleValue(), lng.doubleValue()
                    });
                else
                    fix = null;
            } else {
                fix = null;
            }
        }
        return fix;
    }

    @Override
    public final String describe(Resources res) {
        return String.valueOf(latitude) + " / " + longitude + " / " + radius + "m";
    }

    public final void setLatitude(double lat) {
        latitude = lat;
    }

    public final void setRadius(float rad) {
        radius = rad;
    }

    public final void setGpsFlag(boolean gps) {
        // -2 is the complement of 1, so only the GPS bit is cleared and the network bit is kept.
        if (gps)
            providerFlags |= 1;
        else
            providerFlags &= -2;
    }

    /**
     * Applies hysteresis and returns whether the inside/outside state changed. With radius 150, an
     * inside element given a network fix at 400 m with accuracy 20 stays inside if GPS is in use
     * (400 - 32*20 = -240) but leaves without GPS (400 - 20 = 380 > 150), returning true. An
     * outside element given a fix at 100 m with accuracy 60 stays out for GPS (100 + 60 = 160) but
     * enters for network (100 + 0).
     */
    public final boolean updateFix(double lat, double lon, float acc, String provider, boolean hasGps) {
        boolean oldUpdated = updated;
        float result[] = new float[1];
        // distanceBetween writes the distance in metres into result[0].
        Location.distanceBetween(latitude, longitude, lat, lon, result);
        float dist = result[0];
        boolean useGps = usesGps() && hasGps;
        float accuracyMult = 1.5F;
        if (updated) {
            boolean isNetwork = provider.equals("network");
            if (isNetwork)
                if (useGps)
                    accuracyMult = 32F;
                else
                    accuracyMult = 1.0F;
            updated = dist - accuracyMult * acc <= radius;
            Logger.logDebug("TaskerContext", "true->" + updated + " D:" + (int)dist + " A: " + (int)acc + " M: " + accuracyMult + " R: " + (int)radius);
        } else {
            // When entering, only GPS accuracy widens the distance; other providers are taken at
            // their reported distance.
            accuracyMult = !provider.equals("gps") ? 0.0F : 1.0F;
            updated = dist + accuracyMult * acc <= radius;
            Logger.logDebug("TaskerContext", "false->" + updated + " D:" + (int)dist + " A: " + (int)acc + " M: " + accuracyMult + " R: " + (int)radius);
        }
        return oldUpdated != updated;
    }

    public final void setLongitude(double lng) {
        longitude = lng;
    }

    public final void setNetworkFlag(boolean net) {
        // -3 is the complement of 2, so only the network bit is cleared.
        if (net)
            providerFlags |= 2;
        else
            providerFlags &= -3;
    }

    public final double getLatitude() {
        return latitude;
    }

    @Override
    public int compareTo(Object obj) {
        TaskerItem ni = (TaskerItem)obj;
        int status;
        if (ni.getClass() != net.ixletro.android.tasker.LocationElement.class)
            status = 0;
        else
        if (ni.hasComponentName())
            status = hasComponentName() ? ni.getComponentName().compareToIgnoreCase(getComponentName()) : -1;
        else
        if (hasComponentName())
            status = 1;
        else
            status = (new Float(((LocationElement)ni).radius)).compareTo(new Float(radius));
        return status;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final float getRadius() {
        return radius;
    }

    public final boolean usesGps() {
        return (providerFlags & 1) > 0;
    }

    public final boolean usesNetwork() {
        return (providerFlags & 2) > 0;
    }

    public final boolean usesAnyProvider() {
        return usesGps() || usesNetwork();
    }

    public final LocationElement copy() {
        // Round-tripping through serialize(0) yields a separate element with the same stored
        // fields; getOwner returns such a copy.
        return new LocationElement(serialize(0));
    }

    @Override
    protected final Privacy getDefaultPrivacy() {
        return Privacy.Private;
    }

    @Override
    public final TaskerItem getOwner() {
        return copy();
    }

    @Override
    public final ConfigBundle serialize(int flags) {
        ConfigBundle config = new ConfigBundle(getTypeName(), 1);
        config.putDouble("lat", latitude);
        config.putDouble("long", longitude);
        // Defaults are left out; the restoring constructor supplies 150 and 3 when the keys are
        // absent.
        if (radius != 150F)
            config.putFloat("rad", radius);
        if (providerFlags != 3)
            config.putInt("prv", providerFlags);
        super.store(config);
        return config;
    }
}
