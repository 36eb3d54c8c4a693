// Stand-in for the Google Play services ads library, which is not served as a jar: it
// never loads or shows an ad. It is not that library.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }
}
