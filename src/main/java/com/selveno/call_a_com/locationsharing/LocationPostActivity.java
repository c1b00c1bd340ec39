/*
 * Gets a location fix once fine-location permission is granted, asking for it first if needed,
 * then reverse-geocodes it and finishes. A cached last-known fix from any enabled provider is used
 * at once; otherwise updates are requested from every enabled provider and the first to report
 * wins. The activity is itself the LocationListener, so one removeUpdates call stops all
 * providers, both when a fix arrives and in onDestroy.
 */
package com.selveno.call_a_com.locationsharing;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.Constants;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Returns the device's location and its address (extras locationPost_address,
 * locationpost_latitude, locationpost_longitude); without a location it returns no data.
 */
public class LocationPostActivity extends AppCompatActivity implements LocationListener {

    private static final int REQUEST_LOCATION = 1;
    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is fetched before the permission check so onDestroy can always call
        // removeUpdates on it.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locate();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locate();
        } else {
            // Without permission the activity ends and the caller gets no data.
            finish();
        }
    }

    @SuppressWarnings("MissingPermission")
    private void locate() {
        // getProviders(true) lists only enabled providers; the first in that order with a cached
        // fix is used.
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                onLocationChanged(last);
                return;
            }
        }
        // With no enabled provider no update could ever arrive, so the user is told and the
        // activity ends.
        if (providers.isEmpty()) {
            Toast.makeText(this, R.string.location_unavailable, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        for (String provider : providers) {
            // A minimum distance of 0 lets any update report; the minimum interval comes from
            // Constants, and the first provider to report ends the wait.
            locationManager.requestLocationUpdates(provider, Constants.LOCATION_INTERVAL, 0, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates are stopped first so reports from the other providers no longer come to this
        // listener.
        locationManager.removeUpdates(this);
        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());
        // The address starts as the coordinate text, for example 51.5 and -0.12 give "51.5,
        // -0.12", and stays that way if the geocoder fails or has no address line.
        String address = latitude + ", " + longitude;
        try {
            // Asks for one address only; this runs on the calling thread and an IOException just
            // keeps the coordinate text.
            List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                address = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(Constants.LOCATIONPOST_ADDRESS, address)
                .putExtra(Constants.LOCATIONPOST_LATITUDE, latitude)
                .putExtra(Constants.LOCATIONPOST_LONGITUDE, longitude));
        finish();
    }

    /**
     * Provider state changes are ignored; only a delivered location ends the activity.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    protected void onDestroy() {
        // Stops updates if the activity goes away before a fix arrives, for example on a back
        // press while waiting.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }
}
