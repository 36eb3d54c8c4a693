// Stand-in for the Google Play services ads library, which is not served as a jar: an
// empty view of zero height that never loads an ad. It is not that library.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;

public class PublisherAdView extends View {
    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }
}
