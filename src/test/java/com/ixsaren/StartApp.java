package com.ixsaren;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): runs the app from its launcher under Robolectric against the API
 * server of stubs/, and prints each activity it starts and the text of the screen it ends on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver app = new AppDriver();
		try {
			Activity screen = app.launch();
			System.out.println("started " + screen.getClass().getName());
			for (Intent next; (next = app.nextStarted()) != null;) {
				screen = app.start(next);
				System.out.println("started " + screen.getClass().getName());
			}
			System.out.println("screen text:\n" + AppDriver.screenText(screen));
		} finally {
			app.stop();
		}
	}
}
