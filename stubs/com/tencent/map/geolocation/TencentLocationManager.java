// Stand-in for the Tencent location SDK's manager (com.tencent.map.geolocation, not served by any
// registry). A single fresh fix is handed on to Android's LocationManager: one update from an
// enabled provider (network first, then GPS, then any other), or, with none enabled, the last
// known location of a provider that has one. The answer goes to onLocationChanged on the given
// looper, with error 0 for a fix and error -1 (0/0 coordinates) when there is none.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one Pending entry per listener in the pending map, and each request ends in answer: either
 * through a registered single-update system listener or through a posted Runnable for the last
 * known fix, the error case or the missing-permission case. A new request for the same listener
 * first cancels the old one through removeUpdates, so the map holds at most one entry per
 * listener. answer delivers only while the map still holds that same entry, so a removed or
 * replaced request is never reported.
 */
public class TencentLocationManager {

    private static final int ERROR_OK = 0;
    private static final int ERROR_UNKNOWN = -1;

    private static TencentLocationManager instance;

    private final LocationManager locationManager;

    // Requests still waiting for an answer, by listener
    private final Map<TencentLocationListener, Pending> pending = new HashMap<>();

    private static class Pending {
        Handler handler;
        Runnable answer;
        LocationListener systemListener;
    }

    private TencentLocationManager(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager(context);
        }
        return instance;
    }

    public void requestSingleFreshLocation(TencentLocationRequest request, final TencentLocationListener listener, Looper looper) {
        removeUpdates(listener);

        final Pending p = new Pending();
        p.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        synchronized (pending) {
            pending.put(listener, p);
        }

        String provider = null;
        Location lastKnown = null;
        try {
            if (locationManager != null) {
                List<String> enabled = locationManager.getProviders(true);
                if (enabled.contains(LocationManager.NETWORK_PROVIDER)) {
                    provider = LocationManager.NETWORK_PROVIDER;
                } else if (enabled.contains(LocationManager.GPS_PROVIDER)) {
                    provider = LocationManager.GPS_PROVIDER;
                } else {
                    for (String name : enabled) {
                        if (!LocationManager.PASSIVE_PROVIDER.equals(name)) {
                            provider = name;
                            break;
                        }
                    }
                }

                if (provider != null) {
                    p.systemListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            answer(listener, p, location, ERROR_OK, "OK");
                        }

                        @Override
                        public void onStatusChanged(String name, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String name) {
                        }

                        @Override
                        public void onProviderDisabled(String name) {
                        }
                    };
                    locationManager.requestSingleUpdate(provider, p.systemListener, p.handler.getLooper());
                    return;
                }

                for (String name : locationManager.getAllProviders()) {
                    Location l = locationManager.getLastKnownLocation(name);
                    if (l != null && (lastKnown == null || l.getTime() > lastKnown.getTime())) {
                        lastKnown = l;
                    }
                }
            }
        } catch (SecurityException e) {
            post(listener, p, null, ERROR_UNKNOWN, "no location permission");
            return;
        }

        if (lastKnown != null) {
            post(listener, p, lastKnown, ERROR_OK, "OK");
        } else {
            post(listener, p, null, ERROR_UNKNOWN, "no location provider");
        }
    }

    public void removeUpdates(TencentLocationListener listener) {
        Pending p;
        synchronized (pending) {
            p = pending.remove(listener);
        }
        if (p == null) {
            return;
        }
        if (p.answer != null) {
            p.handler.removeCallbacks(p.answer);
        }
        if (p.systemListener != null && locationManager != null) {
            locationManager.removeUpdates(p.systemListener);
        }
    }

    public void removeLocationListener(TencentLocationListener listener) {
        removeUpdates(listener);
    }

    private void post(final TencentLocationListener listener, final Pending p, final Location location,
                      final int error, final String reason) {
        p.answer = new Runnable() {
            @Override
            public void run() {
                answer(listener, p, location, error, reason);
            }
        };
        p.handler.post(p.answer);
    }

    // Runs on the request's looper; answers once, unless the request was removed meanwhile
    private void answer(TencentLocationListener listener, Pending p, Location location, int error, String reason) {
        synchronized (pending) {
            if (pending.get(listener) != p) {
                return;
            }
            pending.remove(listener);
        }
        if (p.systemListener != null && locationManager != null) {
            locationManager.removeUpdates(p.systemListener);
        }
        final double latitude = location != null ? location.getLatitude() : 0;
        final double longitude = location != null ? location.getLongitude() : 0;
        listener.onLocationChanged(new TencentLocation() {
            @Override
            public double getLatitude() {
                return latitude;
            }

            @Override
            public double getLongitude() {
                return longitude;
            }
        }, error, reason);
    }
}
