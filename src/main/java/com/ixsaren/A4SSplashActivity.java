/*
 * Copies the extras of the intent that launched this activity onto every intent it starts, so a
 * subclass that navigates onward passes along whatever it was launched with. Each start-activity
 * override calls addExtras on the outgoing intents first and then delegates to the matching
 * superclass method unchanged, keeping request codes, options and return values as given.
 */
package com.ixsaren;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class A4SSplashActivity extends Activity {

  /**
   * Uses Intent.putExtras(Intent), which copies every extra of the launching intent; on a key
   * clash the launching intent's value replaces the one the caller set, and a launching intent
   * without extras adds nothing.
   */
  private void addExtras(Intent... intents) {
    for (Intent intent : intents) {
      intent.putExtras(getIntent());
    }
  }

  /**
   * TargetApi only silences lint about the API level; it adds no runtime check, so these overrides
   * run whatever the device version.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void startActivities(Intent[] intents, Bundle options)
  {
    addExtras(intents);
    super.startActivities(intents, options);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void startActivities(Intent[] intents)
  {
    addExtras(intents);
    super.startActivities(intents);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void startActivity(Intent intent, Bundle options)
  {
    addExtras(intent);
    super.startActivity(intent, options);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void startActivity(Intent intent)
  {
    addExtras(intent);
    super.startActivity(intent);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void startActivityForResult(Intent intent, int requestCode, Bundle options)
  {
    addExtras(intent);
    super.startActivityForResult(intent, requestCode, options);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void startActivityForResult(Intent intent, int requestCode)
  {
    addExtras(intent);
    super.startActivityForResult(intent, requestCode);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options)
  {
    addExtras(intent);
    super.startActivityFromChild(child, intent, requestCode, options);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void startActivityFromChild(Activity child, Intent intent, int requestCode)
  {
    addExtras(intent);
    super.startActivityFromChild(child, intent, requestCode);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options)
  {
    addExtras(intent);
    super.startActivityFromFragment(fragment, intent, requestCode, options);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode)
  {
    addExtras(intent);
    super.startActivityFromFragment(fragment, intent, requestCode);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options)
  {
    addExtras(intent);
    return super.startActivityIfNeeded(intent, requestCode, options);
  }

  /**
   * The one override without an API annotation, otherwise identical in behaviour to the rest.
   */
  public boolean startActivityIfNeeded(Intent intent, int requestCode)
  {
    addExtras(intent);
    return super.startActivityIfNeeded(intent, requestCode);
  }
}
