// Stand-in for the Google Analytics v2 Android SDK, which is not served as a jar: a
// tracker whose hits go nowhere. It is not that library.
package com.google.analytics.tracking.android;

public class Tracker {
    Tracker() {
    }

    public void sendView(String screenName) {
    }
}
