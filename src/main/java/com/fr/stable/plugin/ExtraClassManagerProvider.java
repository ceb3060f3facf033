package com.fr.stable.plugin;

import java.util.Set;

/**
 * Hands out what running plug-ins register under a tag.
 */
public interface ExtraClassManagerProvider {

    /**
     * Everything registered under the tag; an empty set when there is none.
     */
    <T> Set<T> getArray(String tag);
}
