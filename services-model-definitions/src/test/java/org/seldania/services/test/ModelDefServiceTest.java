/*
 * Persists a model definition with two attribute definitions through the repository, then checks
 * that ModelDefService returns them by class name in the order they were added, and returns an
 * empty list for a class name with no definition. The context is built from ModelTestConfig and
 * ModelDefService alone.
 */
package org.seldania.services.test;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.seldania.model.ModelAttributeDef;
import org.seldania.model.ModelDef;
import org.seldania.model.repository.ModelDefRepository;
import org.seldania.model.test.config.ModelTestConfig;
import org.seldania.services.ModelDefService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ContextConfiguration;

@SpringBootTest
@ContextConfiguration(classes = { ModelTestConfig.class, ModelDefService.class })
public class ModelDefServiceTest {

	@Autowired
	private ModelDefRepository modelDefRepository;
	@Autowired
	private ModelDefService modelDefService;

	@Test
	public void getModelAttributeDefs() {
		final ModelDef modelDef = new ModelDef();
		modelDef.setClassName("org.example.Book");
		// The assertion below compares ordered lists, so the service must keep this insertion
		// order.
		for (final String name : List.of("title", "author")) {
			final ModelAttributeDef attributeDef = new ModelAttributeDef();
			attributeDef.setName(name);
			modelDef.getAttributesDef().add(attributeDef);
		}
		this.modelDefRepository.persist(modelDef);

		final List<ModelAttributeDef> result = this.modelDefService.getModelAttributeDefs("org.example.Book");
		Assertions.assertEquals(List.of("title", "author"), result.stream().map(ModelAttributeDef::getName).collect(Collectors.toList()));
		// isEmpty would throw on null, so an unknown class name must give an empty list, not null.
		Assertions.assertTrue(this.modelDefService.getModelAttributeDefs("org.example.Unknown").isEmpty());
	}
}
