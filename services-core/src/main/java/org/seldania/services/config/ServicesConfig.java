/*
 * Spring configuration for the services layer that pulls in the model configuration, scans the
 * package holding PackageMarker for components, and registers beans for permission properties, the
 * session context and localized messages.
 */
package org.seldania.services.config;

import java.util.Properties;

import org.seldania.model.config.ModelConfig;
import org.seldania.services.impl.PackageMarker;
import org.seldania.services.message.LocalizedMessageService;
import org.seldania.services.session.SessionContext;
import org.seldania.services.session.SessionContextImpl;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({ModelConfig.class})
@ComponentScan(basePackageClasses = {PackageMarker.class})
public class ServicesConfig {

  // Starts empty; nothing here fills it.
  @Bean
  public Properties permissionProperties() {
    return new Properties();
  }

  // No scope is declared, so Spring's default singleton scope applies and every injection point
  // shares one SessionContextImpl.
  @Bean
  public SessionContext sessionContext() {
    return new SessionContextImpl();
  }

  // Basenames come from the messages.basenames property, falling back to the single name
  // "messages" when it is unset; a comma-separated value becomes several array entries.
  @Bean
  public LocalizedMessageService localizedMessageService(@Value("${messages.basenames:messages}") final String[] basenames) {
    return new LocalizedMessageService(basenames);
  }
}
