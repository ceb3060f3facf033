package com.fr.general;

import java.util.ArrayList;

/**
 * A growable list of values handed to pages.
 */
public class FArray<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;
}
