/*
 * Hosts the app under Robolectric for the tests. device() resets per-test state, starts
 * StubServer, fixes the device's position and registers an AddressSource over a geocoder that
 * answers with one place. launch() and next() create screens from the intents the app starts and
 * keep each ActivityController, so recreate, back and destroy can drive that screen's lifecycle
 * later. idle, waitFor, settle, pass and animate differ in which clock moves: real time for
 * background threads, or the main looper's clock for posted and delayed work.
 */
package com.fenlezo.hui800;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.lbs.AddressSource;
import com.fenlezo.hui800.activities.SplashActivity;
import com.fenlezo.hui800.beans.BankTable;
import com.fenlezo.hui800.beans.CategoryTable;
import com.fenlezo.hui800.beans.CityTable;
import com.fenlezo.hui800.beans.DealUsedTable;
import com.fenlezo.hui800.beans.FavoriteShopTable;
import com.fenlezo.hui800.beans.FavoriteTicketTable;
import com.fenlezo.hui800.beans.SearchBrandTable;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StubServer;

/**
 * The host's part, for the README start and the tests: the stand-in server, a device that knows
 * where it is (Robolectric's location and geocoder shadows), and launching screens the way Android
 * does when the app starts one.
 */
public final class AppHost {
	/** Where the device is: Jianguo Road, Chaoyang, Beijing. */
	public static final double LAT = 39.9087, LNG = 116.4600;

	/**
	 * Keyed by activity instance; recreate re-keys the entry because the recreated screen is a new
	 * object.
	 */
	private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<Activity, ActivityController<? extends Activity>>();
	/**
	 * Stays null until device() runs, which idle() checks before reporting a position.
	 */
	private static ShadowLocationManager sLocation;
	private static Location sFix;

	private AppHost() {
	}

	/** Starts the stand-in server and gives the device a position and its address. */
	public static void device() {
		// Cleared first so no screen or table from an earlier test carries into this one.
		CONTROLLERS.clear();
		forgetTables();
		StubServer.start();
		Context app = RuntimeEnvironment.getApplication();
		sLocation = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		sFix = new Location(LocationManager.GPS_PROVIDER);
		sFix.setLatitude(LAT);
		sFix.setLongitude(LNG);
		sLocation.simulateLocation(sFix);
		android.location.Address place = new android.location.Address(Locale.CHINA);
		place.setAdminArea("北京市");
		place.setLocality("北京市");
		place.setSubLocality("朝阳区");
		place.setThoroughfare("建国路");
		place.setSubThoroughfare("88号");
		// Uses Locale.CHINA for the geocoder, matching the locale of the place it returns.
		Geocoder geocoder = new Geocoder(app, Locale.CHINA);
		shadowOf(geocoder).setFromLocation(Collections.singletonList(place));
		DataRequest.register("location.address", new AddressSource(geocoder));
	}

	/**
	 * The app's table singletons (beans/*Table) live as long as the process; each test is a new
	 * process for the app, with a new database, so the host drops the previous one's tables.
	 */
	private static void forgetTables() {
		// Each listed class must declare a static field named instance; if one does not, the
		// reflection throws and the test fails at once.
		for (Class<?> table : new Class<?>[] { BankTable.class, CategoryTable.class, CityTable.class, DealUsedTable.class,
				FavoriteShopTable.class, FavoriteTicketTable.class, SearchBrandTable.class }) {
			try {
				Field instance = table.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs what the UI thread has queued while the device keeps reporting its position. */
	public static void idle() {
		if (sLocation != null) {
			// The fix is re-stamped with the current time so each report is newer than the last.
			sFix.setTime(System.currentTimeMillis());
			sLocation.simulateLocation(sFix);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background work (network, location) come back, until cond holds; false after 15 s. */
	public static boolean waitFor(BooleanSupplier cond) {
		// 750 rounds of about 20 ms give the 15 s limit. cond is checked after idle, so UI work
		// that background threads posted is already run.
		for (int i = 0; i < 750; i++) {
			idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/** Lets ms of real time pass for background work, running the UI thread meanwhile. */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Bounded by waitFor's limit, so an ms above about 15 s is cut short; e.g. settle(1500)
		// takes about 75 rounds.
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	/** Moves the UI thread's clock on, e.g. for delayed messages. */
	public static void pass(long ms) {
		// No real time passes here; delayed messages due within ms run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Lets ms of the UI's clock pass while the UI thread runs, the way a device's clock moves on
	 * during an animation that re-posts itself until its time is up (SlideView's scroller).
	 */
	public static void animate(long ms) {
		// A second thread moves the shadow clock in 10 ms steps while this thread keeps idling, so
		// a re-posting animation sees time pass between frames; e.g. 300 ms is 30 steps.
		Thread ticker = new Thread(() -> {
			for (long t = 0; t < ms; t += 10) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(10));
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		ticker.start();
		while (ticker.isAlive()) {
			idle();
		}
		// One more idle after the ticker ends runs whatever became due at the final step.
		idle();
	}

	/** Creates the screen that from asked Android to start, or null when it started none. */
	public static Activity next(Activity from) {
		// getNextStartedActivity consumes the intent, so each started screen is handed out only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Implicit intents, such as the dialer's, have no component and create nothing.
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the new screen through create, start and resume until it is visible.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			CONTROLLERS.put(controller.get(), controller);
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Destroys a screen and creates it again from its saved state, as Android does on a rotation. */
	public static Activity recreate(Activity screen) {
		// screen must be one this class created and still tracks.
		ActivityController<? extends Activity> controller = CONTROLLERS.remove(screen);
		controller.recreate();
		CONTROLLERS.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	/** Brings a screen back to the front, as when the screen on top of it has finished. */
	public static void back(Activity screen) {
		// The call order mirrors another screen covering this one and then closing.
		CONTROLLERS.get(screen).pause().stop().restart().start().resume();
		idle();
	}

	/** Destroys a screen that has finished, as Android does once it is gone. */
	public static void destroy(Activity screen) {
		CONTROLLERS.remove(screen).pause().stop().destroy();
		idle();
	}

	/** The app's start: the splash, its time, then each screen the app opens by itself. */
	public static Activity launch() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		CONTROLLERS.put(splash.get(), splash);
		Activity screen = splash.get();
		// Real time passes first, for background work the splash starts; then 3 s of UI clock for
		// messages it posted with a delay.
		settle(1500);
		pass(3000);
		// Each new screen is asked in turn what it started, until one starts nothing; that last
		// screen is returned.
		for (Activity next = next(screen); next != null; next = next(screen)) {
			screen = next;
			settle(500);
		}
		return screen;
	}

	/** The texts a person sees on the screen, in layout order. */
	public static List<String> texts(Activity screen) {
		List<String> out = new ArrayList<String>();
		collect(screen.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Skips GONE and INVISIBLE views together with their whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their text counts; empty texts are left
		// out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
