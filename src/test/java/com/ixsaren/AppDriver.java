package com.ixsaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsaren.activities.ClubResultsPage;
import com.ixsaren.activities.LiveFeedActivity;
import com.ixsaren.dbbridge.FooteoDatabaseHandler;
import com.ixsaren.stubserver.ApiServer;
import com.ixsaren.utils.DataCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Does the host's part: starts the API server of stubs/ and points the JVM's proxy at it, gives the
 * device an ANDROID_ID, starts activities as the system would and runs the main looper and the
 * app's background work until the app settles.
 */
public class AppDriver {

	public static final String DEVICE_ID = "5f3a9c2e7b1d4e60";

	public final ApiServer server;

	public AppDriver() throws Exception {
		resetAppStatics();
		server = ApiServer.start();
		server.useAsProxy();
		// The app's AsyncTasks run their background part at once; onPostExecute waits for the looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, DEVICE_ID);
	}

	public void stop() {
		server.stop();
	}

	/** The process starts fresh for each test: statics of the app that outlive an activity go. */
	private static void resetAppStatics() throws Exception {
		Field helper = FooteoDatabaseHandler.class.getDeclaredField("instance");
		helper.setAccessible(true);
		helper.set(null, null);
		for (Field field : DataCache.class.getFields()) {
			field.set(null, null);
		}
		DataCache.deletedClubs = new ArrayList<Integer>();
		ClubResultsPage.alreadysearched = false;
		LiveFeedActivity.menuOpen = false;
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/** Starts the activity the manifest declares as launcher, through its launcher intent. */
	public Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ixsaren");
		return start(intent);
	}

	public Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until nothing is left to do. */
	public void settle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app asked to start, from any of its activities, or null. */
	public Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the next activity the app asked for, which must be of that type. */
	public <T extends Activity> T follow(Class<T> type) {
		Intent intent = nextStarted();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return type.cast(start(intent));
	}

	/** The visible text of a screen, one line per text view. */
	public static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
