package com.fr.intelli.metrics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method whose runs are measured: the memory it takes and the SQL it sends.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Compute {

    boolean computeMemory() default false;

    boolean computeSql() default false;
}
