package com.fr.stable.web;

/**
 * What the web output needs to know of the browser a request comes from.
 */
public interface Browser {

    /**
     * True for a browser that gives an empty table row no height unless it holds a cell.
     */
    boolean needAdjustLineHeight();
}
