/* Stand-in for the licence server and the native assist, which cannot be had here: it always refuses. */
package com.fr.regist;

/**
 * A function that a licence may grant.
 */
public interface FunctionPoint {

    boolean isSupport();

    /**
     * The function's bit in a licence's function mask.
     */
    int getMarker();

    String getLocaleKey();
}
