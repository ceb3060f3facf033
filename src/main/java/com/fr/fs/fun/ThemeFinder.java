package com.fr.fs.fun;

/**
 * A plugin that offers themes; while one is registered the sign-in page may switch themes.
 */
public interface ThemeFinder {
}
