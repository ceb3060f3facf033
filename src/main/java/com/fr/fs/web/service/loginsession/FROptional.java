/*
 * Holds one value or none. of rejects null, ofNullable maps null to the shared empty instance, get
 * throws NoSuchElementException when nothing is held, and orElse supplies a fallback.
 */
package com.fr.fs.web.service.loginsession;

import java.util.NoSuchElementException;

/**
 * A value that may be missing.
 */
public final class FROptional<T> {
    /**
     * One empty instance serves every type parameter; the unchecked cast in empty cannot fail at
     * use, since that instance holds no T.
     */
    private static final FROptional<?> EMPTY = new FROptional<Object>(null);

    private final T value;

    private FROptional(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> FROptional<T> empty() {
        return (FROptional<T>) EMPTY;
    }

    public static <T> FROptional<T> of(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return new FROptional<T>(value);
    }

    public static <T> FROptional<T> ofNullable(T value) {
        return value == null ? FROptional.<T>empty() : new FROptional<T>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public T orElse(T other) {
        return value == null ? other : value;
    }
}
