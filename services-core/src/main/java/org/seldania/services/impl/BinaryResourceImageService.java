package org.seldania.services.impl;

import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * The image sizes of binary resources, by name: the "binaryResource.images" property as a map, such as
 * {LOW: "200x100", MEDIUM: "400x200"}; empty without it.
 */
@Service
public class BinaryResourceImageService {

	@Value("#{${binaryResource.images:{:}}}")
	private Map<String, String> binaryResourceImagesProperties;

	public Map<String, String> getBinaryResourceImagesProperties() {
		return this.binaryResourceImagesProperties;
	}
}
