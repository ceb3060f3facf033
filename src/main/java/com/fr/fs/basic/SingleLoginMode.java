package com.fr.fs.basic;

/**
 * How a second sign-in of the same user is met: the later one or the former one wins;
 * the TURN_OFF modes keep that choice while single sign-in is off.
 */
public enum SingleLoginMode {
    LATER_FIRST, FORMER_FIRST, TURN_OFF_LATER_FIRST, TURN_OFF_FORMER_FIRST;

    public boolean isOn() {
        return this == LATER_FIRST || this == FORMER_FIRST;
    }
}
