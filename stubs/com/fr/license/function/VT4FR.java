/* Stand-in for the licence server and the native assist, which cannot be had here: it always refuses. */
package com.fr.license.function;

import com.fr.license.exception.RegistEditionException;
import com.fr.regist.FunctionPoint;

import java.util.Arrays;
import java.util.List;

/**
 * The licensed functions of the platform; none is granted.
 */
public enum VT4FR implements FunctionPoint {
    Form, AIOperation, FsBI, Schedule;

    public static List<VT4FR> getAll() {
        return Arrays.asList(values());
    }

    @Override
    public boolean isSupport() {
        return false;
    }

    /**
     * Throws, since the function is not granted.
     */
    public void checkSupport() {
        throw new RegistEditionException(this);
    }

    @Override
    public int getMarker() {
        return ordinal();
    }

    @Override
    public String getLocaleKey() {
        return name();
    }
}
