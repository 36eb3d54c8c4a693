// Stand-in for the Flurry analytics SDK, which is not served as a jar: it only lets the
// app's calls run and records nothing. It is not that library.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void onPageView() {
    }
}
