/*
 * Plain result object that AddressSource fills and DataRequest hands to the consumer; location is
 * always set, and the name fields only from a geocoder result.
 */
package com.fenlezo.android.framework.lbs;

import android.location.Location;

/**
 * Where the device is: the fix and the names the geocoder gave it. The names are null when the
 * geocoder found none.
 */
public class Address {
	/** City without its "市", e.g. "北京", so that it is part of the city's name in the city table. */
	public String locality;
	/** District without its "区" or "县", e.g. "朝阳", so that a district's name starts with it. */
	public String sublocality;
	/** Street and number, e.g. "建国路88号"; the first address line when there is no street. */
	public String short_address;
	public Location location;
}
