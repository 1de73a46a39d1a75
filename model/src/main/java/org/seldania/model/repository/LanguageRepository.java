/*
 * Reads and writes languages and finds one by its language and country codes.
 */
package org.seldania.model.repository;

import org.seldania.model.entity.Language;
import org.springframework.stereotype.Repository;

@Repository
public class LanguageRepository extends BasicModelEntityRepository<Language, Long> {

	public LanguageRepository() {
		super(Language.class);
	}

	/**
	 * Throws NoResultException when no language has these codes.
	 */
	public Language findByLanguageCodeAndCountryCode(final String languageCode, final String countryCode) {
		// getSingleResult also throws NonUniqueResultException when two languages share both
		// codes, and a null code matches no row.
		return this.entityManager
				.createQuery("SELECT l FROM Language l WHERE l.languageCode = :languageCode AND l.countryCode = :countryCode", Language.class)
				.setParameter("languageCode", languageCode)
				.setParameter("countryCode", countryCode)
				.getSingleResult();
	}
}
