package com.fr.data.load;

/**
 * Thrown by work that a plate puts off until the platform runs (AbstractFSPlate.waitForRun).
 */
public class LazyExecutionException extends Exception {
}
