package org.seldania.model.test.config;

import org.seldania.model.config.ModelConfig;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The model on its own database; the test entities and repositories are found by ModelConfig's scans.
 */
@Configuration
@Import(ModelConfig.class)
public class ModelTestConfig {
}
