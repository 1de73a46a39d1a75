package org.seldania.services;

import java.util.List;

import org.seldania.model.entity.User;

/**
 * Gives the User of the current context; implementations decide how it is resolved.
 */
public interface UserService {

  public User getCurrentUser();

  /**
   * The user of this username, or null when there is none.
   */
  public User getUser(String username);

  public List<? extends User> getAllUsers();
}
