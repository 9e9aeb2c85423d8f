/*
 * Checks AddressSource through DataRequest. Robolectric's location manager supplies a GPS fix and
 * the geocoder shadow returns one prepared place. AddressSource is registered under
 * "location.address", and request() sends the request and waits for the consumer. One case checks
 * the address that is built; the other checks that a disabled provider ends in an error message.
 */
package com.fenlezo.android.framework.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddressSourceTest {

	/**
	 * Set by the consumer; JUnit makes a new instance per test, so it starts null each time.
	 */
	private Object answer;

	@Test
	public void lastFixIsNamedAsTheCityAndDistrictTablesSpellThem() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.91);
		fix.setLongitude(116.46);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The place has an admin area but no locality; the assertions expect the city to come from
		// the admin area.
		android.location.Address place = new android.location.Address(Locale.CHINA);
		place.setAdminArea("北京市");
		place.setSubLocality("朝阳区");
		place.setThoroughfare("建国路");
		place.setSubThoroughfare("88号");
		Geocoder geocoder = new Geocoder(app);
		shadowOf(geocoder).setFromLocation(Collections.singletonList(place));
		DataRequest.register("location.address", new AddressSource(geocoder));

		Address address = (Address) request(false);
		// "北京市" and "朝阳区" each lose their last character, and the road and number join without a
		// space.
		assertEquals("北京", address.locality);
		assertEquals("朝阳", address.sublocality);
		assertEquals("建国路88号", address.short_address);
		// The longitude comes from the simulated fix, not from the geocoded place.
		assertEquals(116.46, address.location.getLongitude(), 1e-9);
	}

	@Test
	public void noEnabledProviderIsAnError() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With GPS off there is no fix, so the renew path must report through onDataError.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertEquals("no location fix", request(true));
	}

	/** The Address handed over, or the error's message. */
	private Object request(boolean renew) throws InterruptedException {
		DataRequest request = DataRequest.create("location.address").setConsumer(new IConsumer<Address>() {
			public void onDataResponse(Address data) {
				answer = data;
			}

			public void onDataError(String message, Throwable error) {
				answer = message;
			}
		});
		if (renew) {
			request.renew();
		} else {
			request.submit();
		}
		// Polls up to 200 rounds of 20 ms, about 4 s; idling the main looper runs callbacks posted
		// to the UI thread.
		for (int i = 0; i < 200 && answer == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails here if neither callback came.
		assertNotNull(answer);
		return answer;
	}
}
