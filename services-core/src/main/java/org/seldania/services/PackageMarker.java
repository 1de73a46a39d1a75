package org.seldania.services;

/**
 * Package marker - Allows to use {@link ComponentScan#basePackageClasses()} configuration.
 */
public interface PackageMarker {

}
