/*
 * Robolectric test of LocationBarView locating through the framework's DataRequest. A GPS fix is
 * simulated on the shadow LocationManager, and a shadow Geocoder supplies the address through an
 * AddressSource registered as "location.address". The bar answers through its LocateListener; the
 * test stores that answer in result and waits for it with awaitResult, which idles the main
 * looper. A successful locate writes the address and latitude into static fields of
 * Hui800Application, which the @After method clears so later tests start without a location.
 */
package com.fenlezo.hui800.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.lbs.AddressSource;
import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;

import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationBarViewTest {

    /**
     * Set by the listener to "ok" or "fail"; null means no answer yet, which is why it is reset
     * before the second locate.
     */
    private String result;

    @After
    public void forgetLocation() {
        // The chained assignment sets all three static fields to "".
        Hui800Application.latitude = Hui800Application.longitude = Hui800Application.address = "";
    }

    @Test
    public void locatedAddressIsShownKeptAndReportedThroughTheListener() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocationBarView bar = new LocationBarView(app, null);
        bar.setLocateListener(new LocationBarView.LocateListener() {
            public void locateOk() {
                result = "ok";
            }

            public void locateFail() {
                result = "fail";
            }
        });
        // No locate has run yet, so this returns false.
        assertFalse(bar.showMyLocate());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.91);
        fix.setLongitude(116.46);
        // The fix the bar will read; only its latitude is checked below, within 0.01.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        android.location.Address place = new android.location.Address(Locale.CHINA);
        place.setAdminArea("北京市");
        place.setThoroughfare("建国路88号");
        Geocoder geocoder = new Geocoder(app);
        // The shadow Geocoder answers the reverse lookup with this one address, whose thoroughfare
        // becomes the shown and stored address.
        shadowOf(geocoder).setFromLocation(Collections.singletonList(place));
        // DataRequests named "location.address" now go through this Geocoder, so the bar gets the
        // address set above.
        DataRequest.register("location.address", new AddressSource(geocoder));

        bar.startLocate(false);
        assertEquals("ok", awaitResult());
        // The label is 当前位置: followed by the thoroughfare, not the admin area 北京市.
        assertEquals("当前位置:建国路88号", ((TextView) bar.findViewById(R.id.tv_curr_address)).getText().toString());
        assertEquals("建国路88号", Hui800Application.address);
        // The latitude is kept as a string, so it is parsed before it is compared.
        assertEquals(39.91, Double.parseDouble(Hui800Application.latitude), 0.01);
        assertFalse(bar.isLoading);

        // An empty result list makes the same locate fail: the listener gets locateFail, and the
        // label shows the locate_failed string.
        shadowOf(geocoder).setFromLocation(Collections.<android.location.Address>emptyList());
        result = null;
        bar.startLocate(false);
        assertEquals("fail", awaitResult());
        assertEquals(app.getString(R.string.locate_failed), ((TextView) bar.findViewById(R.id.tv_curr_address)).getText().toString());
    }

    /**
     * Up to 200 rounds of a 20 ms sleep followed by running the main looper's queued tasks, about
     * 4 s in all. It returns null if no answer came, which then fails the caller's assertEquals.
     */
    private String awaitResult() throws InterruptedException {
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }
}
