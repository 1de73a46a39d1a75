package org.seldania.model;

/**
 * Anything identified by an id of type ID.
 *
 * @param <ID> the type of the id
 */
public interface BasicModel<ID> {

	ID getId();
}
