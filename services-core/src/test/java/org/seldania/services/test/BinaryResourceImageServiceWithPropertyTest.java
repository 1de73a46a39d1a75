/*
 * Starts the services context with binaryResource.images set to a map-style literal and checks
 * that BinaryResourceImageService exposes it as a String-to-String map. The expected result is
 * exactly two entries, LOW to 200x100 and MEDIUM to 400x200. So the keys keep their case and the
 * quoted values lose their quotes.
 */
package org.seldania.services.test;

import java.util.Map;

import org.seldania.model.test.config.ModelTestConfig;
import org.seldania.services.config.ServicesTestConfig;
import org.seldania.services.impl.BinaryResourceImageService;
import org.seldania.test.SeldaniaRepositoryTest;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;

@SpringBootTest
@ContextConfiguration(classes = { ModelTestConfig.class, ServicesTestConfig.class })
@TestPropertySource(properties = "binaryResource.images = {LOW: \"200x100\", MEDIUM: \"400x200\" }")
public class BinaryResourceImageServiceWithPropertyTest extends SeldaniaRepositoryTest {

    @Autowired
    private BinaryResourceImageService service;

    @Test
    public void testInitializationWithoutProperty() {

        Map<String, String> map = service.getBinaryResourceImagesProperties();
        Assertions.assertNotNull(map);
        // Checking the size first makes an extra or missing entry fail here, before the per-key
        // lookups.
        Assertions.assertEquals(2, map.size());
        String lowValue = map.get("LOW");
        Assertions.assertNotNull(lowValue);
        Assertions.assertEquals("200x100", lowValue);
        String mediumValue = map.get("MEDIUM");
        Assertions.assertNotNull(mediumValue);
        Assertions.assertEquals("400x200", mediumValue);

    }

}
