/*
 * Names the three ways of matching blocks; parse turns free text from config or commands into a
 * mode and falls back on anything it can't read.
 */
package dev.dorlelix.config;

import java.util.Locale;

/**
 * How blocks are matched against the block that was broken.
 */
public enum MatchMode {
    /** Blocks of the same group match, such as an ore and its deepslate form. */
    GROUPED,
    /** Only the same block matches. */
    STRICT,
    /** Any block matches. */
    ANY;

    /** The mode named by {@code value}, trimmed and in any case; null or an unknown name gives {@code fallback}. */
    public static MatchMode parse(String value, MatchMode fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            // Trimmed and upper-cased with Locale.ROOT, so " grouped " parses as GROUPED whatever
            // the default locale is.
            return valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
