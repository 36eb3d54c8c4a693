/*
 * Declares an empty support-library Fragment with no behaviour of its own.
 */
package com.ixsaren.activities;

import android.support.v4.app.Fragment;

public class VideosActivity extends Fragment {
}
