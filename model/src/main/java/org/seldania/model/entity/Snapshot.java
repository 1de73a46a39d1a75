/*
 * Persists the header row of a snapshot, with the username it was taken under and its time;
 * entries link to it by storing the same id as a plain string, not through a mapped association.
 */
package org.seldania.model.entity;

import java.time.LocalDateTime;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * One transaction's snapshot: the snapshot entries of every entity it captured share its id.
 */
@Entity
public class Snapshot extends BasicModelEntity<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * Set by the caller before persisting, since no generator is declared.
	 */
	@Id
	private String id;

	private String username;

	private LocalDateTime timestamp;

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public void setId(final String id) {
		this.id = id;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(final String username) {
		this.username = username;
	}

	public LocalDateTime getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(final LocalDateTime timestamp) {
		this.timestamp = timestamp;
	}
}
