package org.seldania.services;

import java.util.Set;

import org.seldania.model.entity.Language;

/**
 * Services for languages.
 */
public interface LanguageServices {

  /**
   * Return all existing languages.
   *
   * @return A set of all existing languages.
   */
  public Set<Language> getAll();

  /**
   * Get one language by its id.
   *
   * @param id The id of the language to return.
   * @return The language corresponding to the passed id.
   */
  public Language get(Long id);

  /**
   * Get one language by its parts.
   *
   * @param language The language part of the language to return.
   * @param country The country part of the language to return.
   * @return The language corresponding to the passed parts.
   */
  public Language get(String language, String country);

  /**
   * Get one language by its code.
   *
   * @param code The code of the language to return.
   * @return The language corresponding to the passed code.
   */
  public Language get(String code);

  /**
   * Returns default language
   * @return The default language.
   */
  public Language getDefaultLanguage();

}
