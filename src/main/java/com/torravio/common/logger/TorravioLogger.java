/*
 * Gives every caller the same SLF4J logger, named by a fixed string rather than by the calling
 * class.
 */
package com.torravio.common.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TorravioLogger {
    private static final Logger LOGGER = LoggerFactory.getLogger("com.torravio");

    public static Logger getLogger() {
        return LOGGER;
    }
}
