/*
 * Initializes the default FirebaseApp after Spring has set up this configuration bean, using
 * service-account credentials read from the classpath resource firebase-adminsdk.json. Spring
 * calls afterPropertiesSet, which delegates to initializeFirebaseClient. An IOException while
 * reading the credentials is logged as a warning rather than thrown, so application startup
 * continues without a Firebase client.
 */
package org.seldania.services.config;

import com.google.auth.oauth2.GoogleCredentials;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;

/**
 * This configuration loads only when seldania.notifications.push.provider is "firebase"; with any
 * other value no FirebaseApp is initialized here.
 */
@Configuration
@ConditionalOnProperty(name = "seldania.notifications.push.provider", havingValue = "firebase")
public class NotificationFirebaseConfig implements InitializingBean {
	
	public final static Logger logger = LoggerFactory.getLogger(NotificationFirebaseConfig.class);
	
	@Override
	public void afterPropertiesSet() throws Exception {
		
		initializeFirebaseClient();
		
	}
	
	private void initializeFirebaseClient() {
		try {
			// initializeApp without a name registers the default app, which FirebaseApp allows
			// only once per process.
			FirebaseApp.initializeApp(FirebaseOptions.builder()
					.setCredentials(GoogleCredentials.fromStream(getClass().getClassLoader().getResourceAsStream("firebase-adminsdk.json"))).build());
			logger.info("Firebase client initialized");
		} catch(IOException e) {
			logger.warn("Error initializing Firebase client", e);
		}
	}
	
}
