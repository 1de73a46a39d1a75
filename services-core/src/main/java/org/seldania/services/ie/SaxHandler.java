package org.seldania.services.ie;

import java.util.List;

import org.seldania.model.entity.Model;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Abstract sax handler for xml files import.
 * @param <MODEL> the import class model
 */
public abstract class SaxHandler<MODEL extends Model> extends DefaultHandler {

	/**
	 * Subclasses expose the entities collected while parsing through this list.
	 */
	protected abstract List<MODEL> getList();
}
