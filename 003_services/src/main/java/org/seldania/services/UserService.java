package org.seldania.services;

import org.seldania.model.entity.User;

/**
 * Gives the User of the current context; implementations decide how it is resolved.
 */
public interface UserService {

  public User getCurrentUser();
}
