package com.dorlavia.office.key.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorlavia.office.key.HostRunner;
import com.dorlavia.office.key.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(HostRunner.class)
public class StartActivityTest {

	@Test
	public void launcherHandsOnToTheSplashScreen() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertTrue(start.isFinishing());
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
		assertNotNull(splash.findViewById(R.id.rl_splash_root));
	}
}
