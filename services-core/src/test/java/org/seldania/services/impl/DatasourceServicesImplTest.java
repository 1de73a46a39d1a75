/*
 * Checks the generic datasource service against Language rows that the test itself persists
 * through the inherited entity manager. It covers reading all rows of a class, finding one by id,
 * and streaming in three forms: with no filter, with a named argument and with a criteria
 * callback. It also covers the exception raised when a parent relation is asked for on a class
 * that has none. The class-level transaction lets the service see the new rows, and Spring's test
 * support rolls them back afterwards.
 */
package org.seldania.services.impl;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.seldania.model.entity.Language;
import org.seldania.model.test.config.ModelTestConfig;
import org.seldania.services.config.ServicesTestConfig;
import org.seldania.services.exception.NoClassParentRelationDefinedException;
import org.seldania.test.SeldaniaRepositoryTest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.transaction.annotation.Transactional;

@SpringBootTest
@ContextConfiguration(classes = { ModelTestConfig.class, ServicesTestConfig.class })
@Transactional
public class DatasourceServicesImplTest extends SeldaniaRepositoryTest {

	@Autowired
	private DatasourceServicesImpl datasourceServices;

	@Test
	public void testReadsAndStreams() throws Exception {
		// The names are persisted out of order and one is null, so the asserts below show the
		// order getAll returns: the null comes first, and the accented name lands between Alfa and
		// Zulu. Plain character-code order would put it after Zulu, because 'É' is 201 and 'Z' is
		// 90.
		for (final String name : new String[] { "Ds-Zulu", "Ds-Éta", null, "Ds-Alfa" }) {
			final Language language = new Language();
			language.setName(name);
			language.setLanguageCode("ds");
			this.entityManager.persist(language);
		}
		final List<Language> all = this.datasourceServices.getAll(Language.class);
		// Other rows in the data set may appear in the list, so only nulls and the Ds- names are
		// kept. The last three must then be these three rows.
		final List<String> names = all.stream().map(Language::getName).filter(name -> name == null || name.startsWith("Ds-")).collect(Collectors.toList());
		Assertions.assertEquals(List.of("Ds-Alfa", "Ds-Éta", "Ds-Zulu"), names.subList(names.size() - 3, names.size()));
		Assertions.assertNull(names.get(0));
		// Ds-Alfa is assumed to be third from the end of the full list as well, so no other name
		// may sort after it. findById must load that same row by its id.
		Assertions.assertEquals("Ds-Alfa", this.datasourceServices.findById(Language.class, all.get(all.size() - 3).getId()).getName());

		// Each stream is closed by try-with-resources, and both unfiltered forms must count
		// exactly the rows that getAll returned.
		try (Stream<Language> stream = this.datasourceServices.streamAll(Language.class)) {
			Assertions.assertEquals(all.size(), stream.count());
		}
		try (Stream<Language> stream = this.datasourceServices.streamAll(Language.class, "entityManager")) {
			Assertions.assertEquals(all.size(), stream.count());
		}
		// The callback narrows the query to a single name, so exactly one row comes back.
		try (Stream<Language> stream = this.datasourceServices.streamAll(Language.class, criteriaBuilder -> criteriaBuilder.where("name").eq("Ds-Éta"))) {
			Assertions.assertEquals(List.of("Ds-Éta"), stream.map(Language::getName).collect(Collectors.toList()));
		}
	}

	@Test
	public void testNoParentRelation() {
		// Language has no relation to a String parent, so getAll with a parent argument fails. The
		// message names the entity class and the runtime class of the parent.
		final NoClassParentRelationDefinedException exception = Assertions.assertThrows(NoClassParentRelationDefinedException.class,
				() -> this.datasourceServices.getAll(Language.class, "parent"));
		Assertions.assertEquals("Can't find items for class " + Language.class.getName() + " with parent java.lang.String", exception.getMessage());
	}
}
