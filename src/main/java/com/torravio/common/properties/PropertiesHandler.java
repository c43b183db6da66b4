/*
 * Loads name plus ".properties" as a Commons Configuration properties file on every call, turning
 * a load failure into an unchecked IllegalStateException that keeps the cause.
 */
package com.torravio.common.properties;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public final class PropertiesHandler {
    public static Configuration getConfig(String name) {
        try {
            return new PropertiesConfiguration(name + ".properties");
        } catch (ConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }
}
