/* Stand-in for the licence server and the native assist, which cannot be had here: it always refuses. */
package com.fr.jvm.assist;

/**
 * The native assist is not loaded here: signature is a plain Java method and signs nothing.
 */
public class FineAssist {

    private FineAssist() {
    }

    public static long signature() {
        return 0L;
    }
}
