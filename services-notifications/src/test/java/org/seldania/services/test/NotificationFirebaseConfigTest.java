/*
 * Checks that NotificationFirebaseConfig is created only when seldania.notifications.push.provider
 * is firebase, and that it then starts the default FirebaseApp with no startup failure. The
 * provider=other case runs first because FirebaseApp keeps its apps in static state for the whole
 * JVM, so its empty-apps check holds only before any app has been initialised.
 */
package org.seldania.services.test;

import com.google.firebase.FirebaseApp;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.seldania.services.config.NotificationFirebaseConfig;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

/**
 * firebase-adminsdk.json in the test resources is a service account with a generated key.
 */
public class NotificationFirebaseConfigTest {

	/**
	 * The runner is immutable: withPropertyValues returns a new runner, so each case starts from
	 * this same base.
	 */
	private final ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(NotificationFirebaseConfig.class);

	@Test
	public void firebaseAppByProvider() {
		this.runner.withPropertyValues("seldania.notifications.push.provider=other").run(context -> {
			Assertions.assertTrue(context.getBeansOfType(NotificationFirebaseConfig.class).isEmpty());
			Assertions.assertTrue(FirebaseApp.getApps().isEmpty());
		});
		this.runner.withPropertyValues("seldania.notifications.push.provider=firebase").run(context -> {
			Assertions.assertNull(context.getStartupFailure());
			Assertions.assertEquals(FirebaseApp.DEFAULT_APP_NAME, FirebaseApp.getInstance().getName());
		});
	}
}
