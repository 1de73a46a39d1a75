/*
 * Runs CrudServices, ServiceManager and BinaryResourceService against the model and services test
 * configurations, with each test in a transaction that Spring rolls back afterwards. It checks
 * saving, finding and deleting through CrudServices for BinaryResource and for Language, which
 * gets DefaultModelService. It also checks that a non-model class and an empty list are rejected,
 * that a model service pages and looks up by id, and that binary resources can be created from
 * bytes or from an object.
 */
package org.seldania.services.impl;

import com.blazebit.persistence.PagedList;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.seldania.model.entity.BasicModelEntity;
import org.seldania.model.entity.BinaryResource;
import org.seldania.model.entity.Language;
import org.seldania.model.entity.SecuredObject;
import org.seldania.model.enums.SecuredObjectType;
import org.seldania.model.test.config.ModelTestConfig;
import org.seldania.model.util.OffsetSizePageRequest;
import org.seldania.services.config.ServicesTestConfig;
import org.seldania.services.exception.CrudException;
import org.seldania.services.exception.ServiceForClassNotDefinedException;
import org.seldania.test.SeldaniaRepositoryTest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.transaction.annotation.Transactional;

@SpringBootTest
@ContextConfiguration(classes = { ModelTestConfig.class, ServicesTestConfig.class })
@Transactional
public class CrudServicesTest extends SeldaniaRepositoryTest {

	@Autowired
	private CrudServices crudServices;

	@Autowired
	private ServiceManager serviceManager;

	@Autowired
	private BinaryResourceService binaryResourceService;

	@Test
	public void testCrudThroughOwnServiceAndDefaultService() {
		// The service found for BinaryResource reports that same class as its model class.
		Assertions.assertSame(BinaryResource.class, this.serviceManager.getService(BinaryResource.class).getModelClass());
		final BinaryResource resource = this.crudServices.save(new BinaryResource(new byte[] { 1 }, "text/plain", "a.txt"));
		Assertions.assertNotNull(resource.getId());

		final BasicModelEntityService<Language, Long> languageService = this.serviceManager.getService(Language.class);
		// Language is served by DefaultModelService, which still reports Language as its model
		// class.
		Assertions.assertTrue(languageService instanceof DefaultModelService);
		Assertions.assertSame(Language.class, languageService.getModelClass());
		final List<Language> languages = this.crudServices.save(Arrays.asList(language("Crud-A"), language("Crud-B")));
		final SecuredObject securedObject = new SecuredObject();
		securedObject.setSecuredObjectType(SecuredObjectType.ENTITY);
		securedObject.setSecuredObjectKey("crud");
		// Saving with a SecuredObject persists that object too, as its new id shows.
		final Language secured = this.crudServices.save(language("Crud-C"), securedObject);
		Assertions.assertNotNull(securedObject.getId());
		// Filtering on the "Crud-" prefix counts only this test's languages, whatever else is
		// stored.
		Assertions.assertEquals(3, names(this.crudServices.findAll(Language.class)).stream().filter(name -> name.startsWith("Crud-")).count());

		// Deletes the list-saved Crud-A and the secured Crud-C, leaving Crud-B.
		this.crudServices.delete(Arrays.asList(languages.get(0), secured), Language.class);
		this.crudServices.delete(Arrays.asList(resource), BinaryResource.class);
		// Pushes the deletes to the database before the reads below.
		this.entityManager.flush();
		Assertions.assertEquals(Arrays.asList("Crud-B"), names(this.crudServices.findAll(Language.class)).stream().filter(name -> name.startsWith("Crud-")).collect(Collectors.toList()));
		Assertions.assertTrue(this.crudServices.findAll(BinaryResource.class).stream().noneMatch(each -> each.getId().equals(resource.getId())));
	}

	@Test
	public void testClassThatIsNoModelHasNoService() {
		// NotAModel extends BasicModelEntity but not Model; saving it fails with a CrudException
		// whose cause is ServiceForClassNotDefinedException.
		final CrudException exception = Assertions.assertThrows(CrudException.class, () -> this.crudServices.save(new NotAModel()));
		Assertions.assertTrue(exception.getCause() instanceof ServiceForClassNotDefinedException);
		// An empty list fails with a CrudException as well.
		Assertions.assertThrows(CrudException.class, () -> this.crudServices.save(Arrays.<Language>asList()));
	}

	@Test
	public void testModelServiceReads() {
		final BasicModelEntityService<Language, Long> service = this.serviceManager.getService(Language.class);
		final List<Language> saved = service.save(Arrays.asList(language("Read-A"), language("Read-B"), language("Read-C")));
		// Counts every stored language, including the three just saved, for the page total below.
		final int total = service.findAll().size();

		// With offset 0 and size 2, the page holds two languages while getTotalSize reports all of
		// them.
		final PagedList<Language> page = service.findAll(new OffsetSizePageRequest(0, 2));
		Assertions.assertEquals(2, page.size());
		Assertions.assertEquals(total, page.getTotalSize());
		Assertions.assertEquals("Read-B", service.findById(saved.get(1).getId()).getName());
		// createReference gives an object carrying the id it was given.
		Assertions.assertEquals(saved.get(2).getId(), service.createReference(saved.get(2).getId()).getId());
		// An id with no row gives null rather than an exception.
		Assertions.assertNull(service.findById(-1L));
	}

	@Test
	public void testCreateBinaryResource() {
		final BinaryResource fromBytes = this.binaryResourceService.createBinaryResource(new byte[] { 1, 2, 3 }, "image/png", "a.png");
		Assertions.assertNotNull(fromBytes.getId());
		// The length, 3, comes from the three bytes passed in.
		Assertions.assertEquals(3, fromBytes.getFileLength());

		final BinaryResource fromObject = this.binaryResourceService.createBinaryResource(new BinaryResource(new byte[] { 4 }, "text/plain", "b.txt"));
		// Flushing and clearing makes findById load from the database instead of from the
		// persistence context.
		this.entityManager.flush();
		this.entityManager.clear();
		Assertions.assertEquals("b.txt", this.binaryResourceService.findById(fromObject.getId()).getFileName());
	}

	// Builds an unsaved Language with only its name set.
	private static Language language(final String name) {
		final Language language = new Language();
		language.setName(name);
		return language;
	}

	private static List<String> names(final List<Language> languages) {
		return languages.stream().map(Language::getName).collect(Collectors.toList());
	}

	// A BasicModelEntity that is not a Model, whose id is always null and whose setId ignores its
	// argument.
	private static class NotAModel extends BasicModelEntity<Long> {
		private static final long serialVersionUID = 1L;

		@Override
		public Long getId() {
			return null;
		}

		@Override
		public void setId(final Long id) {
		}
	}
}
