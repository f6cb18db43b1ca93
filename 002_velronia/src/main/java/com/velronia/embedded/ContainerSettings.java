package com.velronia.embedded;

/**
 * The settings the launcher hands to TomcatLauncher.
 */
public interface ContainerSettings extends ServerConfig {
}
