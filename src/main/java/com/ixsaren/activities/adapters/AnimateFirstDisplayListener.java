package com.ixsaren.activities.adapters;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fades an image in the first time it is shown; later displays of the same url show at once.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	private static final Set<String> shown = Collections.synchronizedSet(new HashSet<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null && shown.add(imageUri)) {
			FadeInBitmapDisplayer.animate(view, 500);
		}
	}
}
