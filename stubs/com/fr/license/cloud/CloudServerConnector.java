/* Stand-in for the licence server and the native assist, which cannot be had here: it always refuses. */
package com.fr.license.cloud;

/**
 * The connection to the cloud licence server, which is never made.
 */
public class CloudServerConnector {

    private CloudServerConnector() {
    }

    /**
     * False: not connected.
     */
    public static boolean getStatus() {
        return false;
    }
}
