/* Stand-in for the licence server and the native assist, which cannot be had here: it always refuses. */
package com.fr.base.regist;

/**
 * Where the licence comes from: a file, or the cloud licence server.
 */
public enum LicenseType {
    File, Cloud
}
