/*
 * Turns the device's position into an Address for DataRequest. load picks a fix, a fresh one on
 * renew and otherwise the newest last-known one of the enabled providers. It then asks the
 * geocoder for one result and trims the Chinese suffixes off the city and district names. If
 * geocoding fails the fix is still returned, with the names left null. load blocks its worker
 * thread while the listener runs on the main looper; run on the UI thread, it would block that
 * listener and always wait out the timeout.
 */
package com.fenlezo.android.framework.lbs;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.data.DataRequest;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The "location.address" source: no params, the answer an Address. submit answers from the
 * newest last known location of the enabled providers; renew first waits for a fresh fix from
 * them. Without any fix the consumer gets onDataError.
 */
public class AddressSource implements DataRequest.ISource {

	/** How long renew waits for a fresh fix before it falls back to the last known one. */
	private static final long FIX_TIMEOUT_SECONDS = 10;

	private final Geocoder mGeocoder;

	/** geocoder names the places; its locale decides the language of the names. */
	public AddressSource(Geocoder geocoder) {
		mGeocoder = geocoder;
	}

	public Object load(DataRequest request, boolean renew) throws Exception {
		Context context = Application.getInstance();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// true restricts the list to enabled providers; with none enabled no fix is found and load
		// throws.
		List<String> providers = lm.getProviders(true);
		Location fix = null;
		if (renew) {
			fix = requestFix(lm, providers);
		}
		// A renew that timed out, or had no provider to ask, falls back to the last known fixes.
		if (fix == null) {
			for (String provider : providers) {
				Location last = lm.getLastKnownLocation(provider);
				// The newest fix wins by time in milliseconds; for example, GPS at 1000 and
				// network at 5000 gives the network fix.
				if (last != null && (fix == null || last.getTime() > fix.getTime())) {
					fix = last;
				}
			}
		}
		if (fix == null) {
			// DataRequest turns this into onDataError with the message "no location fix".
			throw new IOException("no location fix");
		}
		Address address = new Address();
		address.location = fix;
		List<android.location.Address> found;
		try {
			found = mGeocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
		} catch (IOException e) {
			// A failing geocoder is not an error: the Address goes out with the fix and null
			// names.
			found = null;
		}
		if (found != null && !found.isEmpty()) {
			android.location.Address a = found.get(0);
			// Municipalities such as Beijing have the city as their admin area only.
			address.locality = trim(a.getLocality() != null ? a.getLocality() : a.getAdminArea(), "市");
			// "区" is trimmed first and then "县", so "朝阳区" gives "朝阳" and "密云县" gives "密云".
			address.sublocality = trim(trim(a.getSubLocality(), "区"), "县");
			if (a.getThoroughfare() != null) {
				// For example, "建国路" and "88号" give "建国路88号"; with no number, the street alone is
				// used.
				address.short_address = a.getThoroughfare() + (a.getSubThoroughfare() != null ? a.getSubThoroughfare() : "");
			} else if (a.getMaxAddressLineIndex() >= 0) {
				// getMaxAddressLineIndex is -1 when there are no lines, so short_address then
				// stays null.
				address.short_address = a.getAddressLine(0);
			}
		}
		return address;
	}

	/** The first fix any of the providers (but the passive one) reports within the timeout, or null. */
	private static Location requestFix(LocationManager lm, List<String> providers) throws InterruptedException {
		// The fix is passed back through a one-element array because the anonymous listener cannot
		// assign a local; the latch makes the write visible once await returns.
		final Location[] fix = new Location[1];
		final CountDownLatch latch = new CountDownLatch(1);
		LocationListener listener = new LocationListener() {
			public void onLocationChanged(Location location) {
				fix[0] = location;
				latch.countDown();
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
		boolean asked = false;
		for (String provider : providers) {
			// The passive provider only relays fixes that other providers request, so it is not
			// asked.
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				// A minimum time and distance of 0 take the first fix any provider has. Callbacks
				// go to the main looper because this worker thread has no looper of its own.
				lm.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
				asked = true;
			}
		}
		if (!asked) {
			return null;
		}
		try {
			latch.await(FIX_TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} finally {
			// Updates are removed in finally, so the providers stop even when the wait is
			// interrupted.
			lm.removeUpdates(listener);
		}
		return fix[0];
	}

	/** name without the suffix, unless that would leave nothing. */
	private static String trim(String name, String suffix) {
		// The length test keeps a name that is only the suffix, so "市" stays "市".
		if (name != null && name.length() > suffix.length() && name.endsWith(suffix)) {
			return name.substring(0, name.length() - suffix.length());
		}
		return name;
	}
}
