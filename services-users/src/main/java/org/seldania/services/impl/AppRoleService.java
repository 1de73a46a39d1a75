/*
 * Returns all roles held by the injected role repository, with no filtering or mapping.
 */
package org.seldania.services.impl;

import java.util.List;

import org.seldania.model.entity.Role;
import org.seldania.model.repository.AppRoleRepository;
import org.seldania.services.RoleService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AppRoleService implements RoleService {

	@Autowired
	private AppRoleRepository appRoleRepository;

	/**
	 * The wildcard return type lets the repository's concrete role list pass out as Role.
	 */
	public List<? extends Role> findAll() {
		return this.appRoleRepository.findAll();
	}

}
