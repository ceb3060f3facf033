package com.fr.stable;

/**
 * The from and to ends of an analysed cell's relation; the analysis only hands it on.
 */
public class FT {
}
