package com.fr.stable.script;

/**
 * A piece of a parsed formula. Its toString is the text it was parsed from.
 */
public interface Atom {

    /**
     * The cell range this piece names.
     */
    Object toColumnRowRange();
}
