/*
 * Sets the framework up once per process and hands out the app-wide context. onCreate stores the
 * instance first, then installs the cookie store, opens the database and registers the DataRequest
 * sources. The static getters, DeviceInfo, Analytics and the data sources all reach the context
 * through getInstance. Anything that calls getInstance before onCreate gets null, and
 * getAppFilesPath fails at that point.
 */
package com.fenlezo.android.framework;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Geocoder;

import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.HttpGetSource;
import com.fenlezo.android.framework.lbs.AddressSource;
import com.fenlezo.android.framework.store.Database;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Locale;

/**
 * Base of the app's Application. onCreate sets the whole framework up: the instance, the cookie
 * store shared by every request, the app's database and the data sources of DataRequest.
 */
public class Application extends android.app.Application {

	private static Application instance;

	public static Application getInstance() {
		return instance;
	}

	/**
	 * Directory for downloaded files. It is on external storage when mounted, so that other apps
	 * (the package installer) can read what is saved there.
	 */
	public static String getAppFilesPath() {
		// getExternalFilesDir returns null when external storage is not available, and the
		// internal files directory is the fallback, so the returned path is never null.
		File dir = instance.getExternalFilesDir(null);
		if (dir == null) {
			dir = instance.getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Login, sync, points and logout rely on the session cookie being sent again.
		CookieHandler.setDefault(new CookieManager());
		Database.open(this);
		DataRequest.register("http.get", new HttpGetSource());
		// The Chinese locale asks the geocoder for Chinese names such as "北京市", whose suffixes
		// AddressSource trims.
		DataRequest.register("location.address", new AddressSource(new Geocoder(this, Locale.CHINA)));
	}

	public String getVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null ? "" : info.versionName;
	}

	public int getVersionCode() {
		PackageInfo info = getPackageInfo();
		// This is 0 when the package lookup fails, so any offered version code above 0 then counts
		// as newer in UpdateService.checkVersionSync.
		return info == null ? 0 : info.versionCode;
	}

	private PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
