/*
 * Persists a TestCategory whose image is a LocalizedBinaryResource holding one binary resource for
 * es-ES and another for ca-ES. It then reads the category back through TestCategoryRepository and
 * asks LocalizedObjectService to resolve the stored localized image to a single value. The write
 * is committed before the lookup, so the repository read follows the stored data. The test checks
 * only that the id survives the round trip and that resolution yields a non-null BinaryResource,
 * not which locale was picked.
 */
package org.seldania.services.test;

import org.seldania.model.entity.BinaryResource;
import org.seldania.model.entity.LocalizedBinaryResource;
import org.seldania.model.entity.TestCategory;
import org.seldania.model.repository.TestCategoryRepository;
import org.seldania.model.test.TestCategoryBuilder;
import org.seldania.model.test.config.ModelTestConfig;
import org.seldania.model.test.entity.builder.BinaryResourceBuilder;
import org.seldania.services.config.ServicesTestConfig;
import org.seldania.services.impl.LocalizedObjectService;
import org.seldania.test.SeldaniaRepositoryTest;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.transaction.annotation.Transactional;

@SpringBootTest
@ContextConfiguration(classes = { ModelTestConfig.class, ServicesTestConfig.class })
public class LocalizedObjectServiceTest extends SeldaniaRepositoryTest {

    @Autowired
    private TestCategoryRepository testCategoryRepository;
    @Autowired
    private LocalizedObjectService localizedObjectService;

    @Test
    @Transactional
    public void testInsert_withLocalizedBinaryResource() {
        entityManager.joinTransaction();
        
        // Each locale tag is mapped to its own resource built by BinaryResourceBuilder, so the
        // localized value has two distinct entries to choose from.
        LocalizedBinaryResource localizedImage = new LocalizedBinaryResource();
        localizedImage.set("es-ES", new BinaryResourceBuilder(entityManager).buildOne());
        localizedImage.set("ca-ES", new BinaryResourceBuilder(entityManager).buildOne());
        TestCategory category = new TestCategoryBuilder(entityManager)
                                        .setImage(localizedImage)
                                        .buildOne();
        this.commit();
        
        TestCategory result = testCategoryRepository.findById(category.getId());
        Assertions.assertEquals(category.getId(), result.getId());
        Assertions.assertNotNull(result.getImage());
        // getValue returns a general type, so the result is cast. A ClassCastException here would
        // mean the resolved value was not a BinaryResource.
        BinaryResource binaryResource = (BinaryResource) localizedObjectService.getValue(result.getImage());
        Assertions.assertNotNull(binaryResource);
    }

}
