// Replacement for the Ash Of Sin support library's DebugLogger (the maker's library can't be had):
// infoAlways, warn and error always print; debug prints while an enabled supplier answers true.
// {} placeholders are filled in order and a trailing Throwable is printed with its stack trace
// (slf4j does both); the lines go to slf4j.
package com.miteza.ash_of_sin_lib.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DebugLogger {
    private static final Logger LOGGER = LoggerFactory.getLogger("AshOfSin");
    private static final List<BooleanSupplier> ENABLED = new CopyOnWriteArrayList<>();

    private DebugLogger() {
    }

    /** Debug lines print while any supplier added here answers true. */
    public static void addEnabledSupplier(BooleanSupplier supplier) {
        ENABLED.add(supplier);
    }

    public static boolean isEnabled() {
        for (BooleanSupplier supplier : ENABLED) {
            try {
                if (supplier.getAsBoolean()) {
                    return true;
                }
            } catch (RuntimeException notLoaded) {
                // a setting read before its config is loaded counts as off
            }
        }
        return false;
    }

    public static void debug(String message, Object... args) {
        if (isEnabled()) {
            LOGGER.info("[DEBUG] " + message, args);
        }
    }

    public static void infoAlways(String message, Object... args) {
        LOGGER.info(message, args);
    }

    public static void warn(String message, Object... args) {
        LOGGER.warn(message, args);
    }

    public static void error(String message, Object... args) {
        LOGGER.error(message, args);
    }
}
