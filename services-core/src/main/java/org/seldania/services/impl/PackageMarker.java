package org.seldania.services.impl;

/**
 * This class or interface exists only to mark this package when declaring the component scan in the configuration.
 */
public interface PackageMarker {

}
