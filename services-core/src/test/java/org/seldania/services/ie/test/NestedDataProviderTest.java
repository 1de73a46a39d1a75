/*
 * Builds a parent SecuredObject with three children in memory and checks what NestedDataProvider
 * returns when it is applied to the parent. The provider takes a function that reaches the child
 * collection, plus either one value extractor or a list of them. For each child, in child order,
 * the test expects one result. With a single extractor that result is the bare extracted value;
 * with several extractors it is a list of values in extractor order.
 */
package org.seldania.services.ie.test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.seldania.model.entity.SecuredObject;
import org.seldania.model.test.config.ModelTestConfig;
import org.seldania.services.NestedDataProvider;
import org.seldania.services.config.ServicesTestConfig;
import org.seldania.test.SeldaniaRepositoryTest;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ContextConfiguration;

@SpringBootTest
@ContextConfiguration(classes = {ModelTestConfig.class, ServicesTestConfig.class})
public class NestedDataProviderTest extends SeldaniaRepositoryTest {

    @Test
    public void testCollections() {
        SecuredObject securedObjectParent = new SecuredObject();
        List<SecuredObject> securedObjectChildren = new ArrayList<>();
        // Child i gets id i and name "name" + i, so the assertions below can work out expected
        // values from the loop index: child 2 has id 2L and name "name2".
        for (long i = 0; i < 3; i++) {
            SecuredObject securedObjectChild = new SecuredObject();
            securedObjectChild.setId(i);
            securedObjectChild.setName("name" + i);
            securedObjectChildren.add(securedObjectChild);
        }
        securedObjectParent.setChildren(securedObjectChildren);
        
        //Dato de hijo único
        NestedDataProvider<SecuredObject, SecuredObject> singleNestedDataProvider = new NestedDataProvider<>(SecuredObject::getChildren,
                SecuredObject::getName);
        // The result of apply is cast to a raw List so it can be indexed. With one extractor each
        // element is expected to be the child's name, so element 1 is "name1".
        List value = (List) singleNestedDataProvider.apply(securedObjectParent);
        Assertions.assertNotNull(value);
        Assertions.assertTrue(value instanceof Collection);
        Assertions.assertEquals(3, value.size());
        for (int i = 0; i < 3; i++) {
            Assertions.assertEquals("name" + i, value.get(i));
        }
        
        //Dato de multi hijo
        NestedDataProvider<SecuredObject, SecuredObject> multiNestedDataProvider = new NestedDataProvider<>(SecuredObject::getChildren,
                Arrays.asList(SecuredObject::getId, SecuredObject::getName));
        // With two extractors each element is itself a list, so for child 1 it is [1L, "name1"].
        // The id comes first because getId is listed first.
        value = (List) multiNestedDataProvider.apply(securedObjectParent);
        Assertions.assertNotNull(value);
        Assertions.assertTrue(value instanceof Collection);
        Assertions.assertEquals(3, value.size());
        for (int i = 0; i < 3; i++) {
            List values = (List) value.get(i);
            // Long.valueOf is needed because assertEquals on objects compares with equals, and a
            // plain int i would box to Integer, which never equals a Long.
            Assertions.assertEquals(Long.valueOf(i), values.get(0));
            Assertions.assertEquals("name" + i, values.get(1));
        }
    }

}
