/*
 * Holds one-character strings for a few Latin-1 symbols, ready to concatenate into display text.
 */
package edu.lorvalix.rap.util118;

public final class Unicode {

/**
 * Private constructor prevents instances; only the static constants are used.
 */
private Unicode() {}

public static final String COPYRIGHT = "\u00A9";
public static final String REGISTERED = "\u00AE";
public static final String DEGREE = "\u00B0";
public static final String PLUSMINUS = "\u00B1";
public static final String SQUARED = "\u00B2";
public static final String CUBED = "\u00B3";

}
