// Stand-in for the Ad4Screen SDK, which is not served as a jar: events go
// nowhere, and the id it hands out is the device's ANDROID_ID. It is not that library.
package com.ad4screen.sdk;

import android.content.Context;
import android.provider.Settings;

public final class A4S {
    public interface Callback<T> {
        void onResult(T result);
    }

    private final Context context;

    private A4S(Context context) {
        this.context = context;
    }

    public static A4S get(Context context) {
        return new A4S(context);
    }

    public void trackEvent(long eventId, String value) {
    }

    /** Answers at once, on the calling thread, with Settings.Secure.ANDROID_ID. */
    public void getA4SId(Callback<String> callback) {
        callback.onResult(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }
}
