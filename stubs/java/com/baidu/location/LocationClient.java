// Stand-in for the Baidu location SDK's LocationClient: start() posts one report (on the main thread)
// to the registered listeners, made from the phone's own last known location (LocationManager, any
// provider, newest fix) reverse-geocoded with android.location.Geocoder into country / province
// (admin area) / city (locality). No location or no address -> null fields, as on a failed fix.
// stop() drops any report still pending.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private volatile int stops;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {}

    public void start() {
        final int stopsAtStart = stops;
        handler.post(() -> {
            if (stops != stopsAtStart) return;
            BDLocation report = locate();
            for (BDLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(report);
        });
    }

    public void stop() {
        stops++;
    }

    @SuppressWarnings("deprecation")
    private BDLocation locate() {
        Location best = null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            for (String provider : manager.getAllProviders()) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
                } catch (SecurityException | IllegalArgumentException ignored) {
                }
            }
        }
        if (best != null) {
            try {
                List<android.location.Address> found =
                        new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    android.location.Address a = found.get(0);
                    return new BDLocation(a.getCountryName(), a.getAdminArea(), a.getLocality());
                }
            } catch (Exception ignored) { // IOException when no geocoder service, bad coordinates
            }
        }
        return new BDLocation(null, null, null);
    }
}
