package com.fr.json;

/**
 * A JSON value made by this package: an object or an array.
 */
public interface JSON {

    int OBJECT = 0;
    int ARRAY = 1;
}
