/* Stand-in for the licence server and the native assist, which cannot be had here: it always refuses. */
package com.fr.license.exception;

import com.fr.regist.FunctionPoint;

/**
 * A function was used that the licence does not grant.
 */
public class RegistEditionException extends RuntimeException {

    public RegistEditionException(FunctionPoint function) {
        super("The licence does not grant " + function);
    }
}
