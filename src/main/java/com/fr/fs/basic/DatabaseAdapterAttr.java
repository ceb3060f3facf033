package com.fr.fs.basic;

/**
 * Whether the platform tables use the adapted mappers for the platform database.
 */
public class DatabaseAdapterAttr {
    private boolean adapted;

    public boolean isAdapted() {
        return adapted;
    }

    public void setAdapted(boolean adapted) {
        this.adapted = adapted;
    }
}
