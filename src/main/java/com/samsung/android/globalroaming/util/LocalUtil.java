/*
 * Follows the device location and turns the latest fix into a short country name. init registers a
 * listener on the preferred enabled provider. Each fix is stored and starts a background Geocoder
 * lookup, whose country name is converted by ProductUtil.getShortCountryName and published for
 * getCoutryShortName. removeListener stops updates, clears the name and bumps a generation
 * counter, so a lookup still running from before cannot publish a stale name afterwards. A single
 * instance is shared, built from the first context passed in.
 */
package com.samsung.android.globalroaming.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;

public class LocalUtil {

    private static final String TAG = LogUtil.customTagPrefix + ":LocalUtil";
    /**
     * volatile, together with the second null check inside the lock, lets racing first calls
     * create only one instance.
     */
    private static volatile LocalUtil sLocalUtil = null;

    private LocationManager mLocationManager;
    private Location mLocation;
    private Context mContext;

    /**
     * Null until a lookup succeeds, and again after removeListener.
     */
    private volatile String mCountryShortName = null;
    /**
     * Counts removeListener calls; a lookup task records the value when created and only publishes
     * if it is unchanged.
     */
    private volatile int mGeneration = 0;

    private LocalUtil(Context context) {
        mContext = context;
    }

    public static LocalUtil getInstance(Context context) {
        if (sLocalUtil == null) {
            synchronized (OrderUtil.class) {
                if (sLocalUtil == null) {
                    sLocalUtil = new LocalUtil(context);
                }
            }
        }
        return sLocalUtil;
    }

    /**
     * Prefers GPS, then network, then passive, asking for updates at most every 3000 ms and 1
     * metre of movement. When none is enabled, provider stays null and requestLocationUpdates
     * throws IllegalArgumentException; a missing permission throws SecurityException. Both are
     * only printed, and no updates arrive.
     */
    public void init() {
        LogUtil.v(TAG, "init()");
        String provider = null;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        List<String> matchingProviders = mLocationManager.getProviders(true);
        if (null != matchingProviders) {
            if (matchingProviders.contains(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (matchingProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (matchingProviders.contains(LocationManager.PASSIVE_PROVIDER)) {
                provider = LocationManager.PASSIVE_PROVIDER;
            }
        }
        try {
            LogUtil.v(TAG, "provider=" + provider);
            mLocationManager.requestLocationUpdates(provider, 3000, 1, mLocationListener);
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void removeListener() {
        // The clear and the increment happen under the same lock the lookup task holds while it
        // checks and writes, so a lookup cannot slip its write in between them.
        synchronized (this) {
            mCountryShortName = null;
            mGeneration++;
        }
        if (mLocationManager != null && null != mLocationListener) {
            try {
                LogUtil.v(TAG, "remove local Listener.");
                mLocationManager.removeUpdates(mLocationListener);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    public String getCoutryShortName() {
        return mCountryShortName;
    }

    private LocationListener mLocationListener = new LocationListener() {

        public void onLocationChanged(Location location) {

            LogUtil.e(TAG, "onLocationChanged()");
            if (null != location) {
                try {
                    mLocation = location;
                    LogUtil.d(TAG, "getLongitude=" + mLocation.getLongitude() + "; getLatitude=" + mLocation.getLatitude());

                    GetAddressByGeoco geocodeTask = new GetAddressByGeoco();
                    geocodeTask.execute(mLocation);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void onProviderDisabled(String provider) {
            LogUtil.v(TAG, "onProviderDisabled()");
        }

        public void onProviderEnabled(String provider) {
            LogUtil.v(TAG, "onProviderEnabled()");
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtil.v(TAG, "onStatusChanged()");
        }
    };

    /**
     * Returns the last fix received, or null before the first; removeListener does not clear it.
     */
    public Location getLocation() {
        LogUtil.v(TAG, "getLocation>>>>>>>>>>>>>>>>>>");
        if (null == mLocation) {
            LogUtil.v(TAG, "mLocation == null");
        } else {
            LogUtil.d(TAG, "loc  getLongitude=" + mLocation.getLongitude() + "; loc  getLatitude=" + mLocation.getLatitude());
        }

        return mLocation;
    }

    private class GetAddressByGeoco extends AsyncTask<Location, Void, Void> {
        /**
         * Captured when the task is created on the listener's thread, before doInBackground runs.
         */
        private final int mStartGeneration = mGeneration;

        @Override
        protected Void doInBackground(Location... params) {
            Geocoder mGeocoder = new Geocoder(mContext);
            try {
                // Asks for at most one address; an IOException, such as when no geocoding service
                // is reachable, is printed and leaves the name unchanged.
                List<Address> addresses = mGeocoder.getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), 1);
                if (null != addresses && addresses.size() > 0) {
                    String cc = addresses.get(0).getCountryName();
                    String shortName = ProductUtil.getShortCountryName(cc);
                    synchronized (LocalUtil.this) {
                        if (mStartGeneration == mGeneration) {
                            mCountryShortName = shortName;
                        }
                    }
                    LogUtil.d(TAG, "###Get Location by Geocoder###:" + cc + ";shortName=" + mCountryShortName);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
