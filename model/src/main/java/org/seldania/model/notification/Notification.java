/*
 * A persistent record with plain accessors only: nothing here sets the creation, sent or read
 * dates or the error message, or ties them together, so callers decide what each state means.
 */
package org.seldania.model.notification;

import java.time.LocalDateTime;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import org.seldania.model.entity.Language;
import org.seldania.model.entity.Model;
import org.seldania.model.entity.User;

/**
 * A notification to a user by its username, in one language, through one notification system, with the dates of
 * its creation, sending and reading and the error message of a failed send. The user itself is not stored: it is
 * found by the username when needed.
 */
@Entity
public class Notification extends Model {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored by name through EnumType.STRING on the field, so renaming a constant leaves stored
	 * rows unreadable, while reordering constants is harmless.
	 */
	public enum NotificationSystem {
		EMAIL, PUSH, DESKTOP
	}

	private String title;

	@Lob
	private String text;

	@ManyToOne
	private Language language;

	/**
	 * The only stored link to the recipient; as a plain string column it carries no foreign key,
	 * so it can name a user that no longer exists.
	 */
	private String username;

	/**
	 * Transient: never written or loaded by JPA, so it is null on every loaded notification until
	 * a caller sets it, and setting it changes nothing stored.
	 */
	@Transient
	private User user;

	@Enumerated(EnumType.STRING)
	private NotificationSystem notificationSystem;

	private LocalDateTime creationDate;

	private LocalDateTime sentDate;

	private LocalDateTime readDate;

	private String errorMessage;

	public String getTitle() {
		return this.title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public String getText() {
		return this.text;
	}

	public void setText(final String text) {
		this.text = text;
	}

	public Language getLanguage() {
		return this.language;
	}

	public void setLanguage(final Language language) {
		this.language = language;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(final String username) {
		this.username = username;
	}

	public User getUser() {
		return this.user;
	}

	public void setUser(final User user) {
		this.user = user;
	}

	public NotificationSystem getNotificationSystem() {
		return this.notificationSystem;
	}

	public void setNotificationSystem(final NotificationSystem notificationSystem) {
		this.notificationSystem = notificationSystem;
	}

	public LocalDateTime getCreationDate() {
		return this.creationDate;
	}

	public void setCreationDate(final LocalDateTime creationDate) {
		this.creationDate = creationDate;
	}

	public LocalDateTime getSentDate() {
		return this.sentDate;
	}

	public void setSentDate(final LocalDateTime sentDate) {
		this.sentDate = sentDate;
	}

	public LocalDateTime getReadDate() {
		return this.readDate;
	}

	public void setReadDate(final LocalDateTime readDate) {
		this.readDate = readDate;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	public void setErrorMessage(final String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
