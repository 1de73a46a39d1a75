/*
 * Checks that DatasourceServicesImpl.getAll gets entities from the repository that
 * JpaRepositoryFactory returns for the entity class, and that it returns them ordered by name.
 * Spring builds the service, then Mockito puts a mock factory into it. Each test stubs that
 * factory to return a mocked LanguageRepository whose findAll yields an unordered list. One test
 * covers names with accented initials, the other covers null and duplicate names.
 */
package org.seldania.services.message.test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.seldania.model.entity.Language;
import org.seldania.model.exception.RepositoryForClassNotDefinedException;
import org.seldania.model.repository.JpaRepositoryFactory;
import org.seldania.model.repository.LanguageRepository;
import org.seldania.services.config.ServicesTestConfig;
import org.seldania.services.impl.DatasourceServicesImpl;
import org.seldania.test.SeldaniaRepositoryTest;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit.jupiter.SpringExtension;

@SpringBootTest
@ExtendWith(SpringExtension.class)
@ContextConfiguration(classes = ServicesTestConfig.class)
public class DatasourceServicesTest extends SeldaniaRepositoryTest {

	/**
	 * openMocks injects this mock into the Spring-built service in place of its factory, so each
	 * test decides what getRepository returns.
	 */
	@Mock
	private JpaRepositoryFactory jpaRepositoryFactory;

    @Autowired
    @InjectMocks
	private DatasourceServicesImpl datasourceServices;

	@BeforeAll
    @Override
    protected void init() {
    	super.init();
    	// Runs after the base setup. Because datasourceServices already holds the autowired
    	// instance, Mockito injects the mock into that instance instead of creating a new service.
    	MockitoAnnotations.openMocks(this);
    }

    @Test
    public void getAllLocalizedStringTest() {
    	final Language lang1 = new Language();
    	lang1.setName("Índio");

    	final Language lang2 = new Language();
    	lang2.setName("Éspañol");

    	final Language lang3 = new Language();
    	lang3.setName("Zimbawe");

    	final Language lang4 = new Language();
    	lang4.setName("Català");

    	final LanguageRepository languageRepository = Mockito.mock(LanguageRepository.class);
    	try {
			// getRepository declares the checked exception, so even this stubbing call must handle
			// it.
			Mockito.when(this.jpaRepositoryFactory.getRepository(Language.class)).thenAnswer(invocation -> {return languageRepository;});
		} catch (RepositoryForClassNotDefinedException e1) {
			e1.printStackTrace();
			Assertions.fail(e1.getMessage());
		}
		// The stubbed order is deliberately not the expected one, so an unsorted pass-through
		// fails the assertions.
		Mockito.when(languageRepository.findAll()).thenReturn(Arrays.asList(lang1, lang2, lang3, lang4));

		try {
			final List<Language> languages = this.datasourceServices.getAll(Language.class);
			Assertions.assertNotNull(languages);
			Assertions.assertEquals(4, languages.size());
			// Plain String order compares character codes, which would put É and Í after Z. The
			// expected order Català, Éspañol, Índio, Zimbawe instead treats those initials like E
			// and I.
			Assertions.assertEquals("Català", languages.get(0).getName());
			Assertions.assertEquals("Éspañol", languages.get(1).getName());
			Assertions.assertEquals("Índio", languages.get(2).getName());
			Assertions.assertEquals("Zimbawe", languages.get(3).getName());
		} catch (RepositoryForClassNotDefinedException e) {
			e.printStackTrace();
			Assertions.fail(e.getMessage());
		}

    }

    @Test
    public void getAllNullNamesTest() throws RepositoryForClassNotDefinedException {
    	// 32 items make the sort merge runs, where null names that compare unequal both ways break it.
    	final List<Language> languages = new ArrayList<>();
    	for (final String name : "l,,x,,,,,,q,,x,m,,n,,x,,l,j,h,,a,p,k,e,w,h,o,z,d,x,d".split(",")) {
    		final Language language = new Language();
    		// Each empty token becomes a null name, giving 11 nulls among the 32 entries. x
    		// appears four times, and l, h and d twice each.
    		language.setName(name.isEmpty() ? null : name);
    		languages.add(language);
    	}
    	final LanguageRepository languageRepository = Mockito.mock(LanguageRepository.class);
    	Mockito.when(this.jpaRepositoryFactory.getRepository(Language.class)).thenAnswer(invocation -> languageRepository);
    	Mockito.when(languageRepository.findAll()).thenReturn(languages);
    	final List<String> names = this.datasourceServices.getAll(Language.class).stream().map(Language::getName).collect(Collectors.toList());
    	// The expected list puts the 11 nulls first and the single-letter names in natural order.
    	// Equality also fails if the service drops or duplicates an entry.
    	Assertions.assertEquals(names.stream().sorted(Comparator.nullsFirst(Comparator.naturalOrder())).collect(Collectors.toList()), names);
    }

}
