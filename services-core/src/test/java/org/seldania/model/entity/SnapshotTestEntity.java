/*
 * Test entity whose annotations mark what snapshot code must handle: a hidden field, a many-to-one
 * Language association and a many-to-many Language association. The single language has a setter
 * but no getter.
 */
package org.seldania.model.entity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;

import org.seldania.model.annotation.SnapshotHiddenField;

/**
 * A model with a text, a localized title, a hidden note, one language and a list of languages.
 */
@Entity
public class SnapshotTestEntity extends Model {

	private static final long serialVersionUID = 1L;

	private String name;

	private LocalizedString title;

	@SnapshotHiddenField
	private String note;

	@ManyToOne
	private Language language;

	/**
	 * Starts empty and has no setter, so getLanguages never gives null and callers add to the
	 * returned list.
	 */
	@ManyToMany
	private List<Language> languages = new ArrayList<>();

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public LocalizedString getTitle() {
		return this.title;
	}

	public void setTitle(final LocalizedString title) {
		this.title = title;
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(final String note) {
		this.note = note;
	}

	public void setLanguage(final Language language) {
		this.language = language;
	}

	public List<Language> getLanguages() {
		return this.languages;
	}
}
