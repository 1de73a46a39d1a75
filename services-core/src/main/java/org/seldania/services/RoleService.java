/*
 * Read-only contract that lists roles; implementations choose the concrete Role subtype.
 */
package org.seldania.services;

import java.util.List;

import org.seldania.model.entity.Role;

public interface RoleService {

  public List<? extends Role> findAll();
}
