package org.seldania.services.impl;

import org.seldania.model.entity.BinaryResource;
import org.seldania.model.repository.BinaryResourceRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BinaryResourceService extends ModelService<BinaryResource> {

	@Autowired
	private BinaryResourceRepository binaryResourceRepository;

	/**
	 * Creates and persists a binary resource from the given contents.
	 *
	 * @param contents the contents
	 * @param mimeType the mime type
	 * @param fileName the file name
	 * @return the persisted binary resource
	 */
	@Transactional
	public BinaryResource createBinaryResource(final byte[] contents, final String mimeType, final String fileName) {
		BinaryResource binaryResource = new BinaryResource(contents, mimeType, fileName);
		// The length is read from contents, so contents must be non-null.
		binaryResource.setFileLength(contents.length);
		return this.binaryResourceRepository.persist(binaryResource);
	}

	/**
	 * Persists the given binary resource.
	 *
	 * @param binaryResource the binary resource
	 * @return the persisted binary resource
	 */
	@Transactional
	public BinaryResource createBinaryResource(final BinaryResource binaryResource) {
		// The length is not set here; it is persisted as the caller left it.
		return this.binaryResourceRepository.persist(binaryResource);
	}
}
