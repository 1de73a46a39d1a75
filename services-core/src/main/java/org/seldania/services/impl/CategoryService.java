package org.seldania.services.impl;

import org.seldania.model.entity.Category;

/**
 * The Class CategoryService.
 *
 * @param <CATEGORY> the generic type
 */
public abstract class CategoryService<CATEGORY extends Category> extends ModelService<CATEGORY> {

}
