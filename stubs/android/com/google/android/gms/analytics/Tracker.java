// Stand-in for the Google Play services analytics library, which is not served as a jar:
// an empty tracker handle. It is not that library.
package com.google.android.gms.analytics;

public class Tracker {
    Tracker() {
    }
}
