package edu.lorvalix.rap.util.propertyEditor;

import java.util.StringTokenizer;

/**
 * This class manages a collection of items and a set of booleans that indicate
 * which items are selected. The value of this class is a string that lists the
 * selected values.
 */
public class ListEditValue
 {

    /**
     * Parallel to stringValues: entry i tells whether stringValues[i] is selected.
     */
    private boolean[] booleanValues;

    private Object[] stringValues;

    /**
     * Constructor
     *
     * @param stringValues
     * @param defaultValues
     */
    public ListEditValue(Object[] stringValues, Object defaultValues) {
        booleanValues = new boolean[ stringValues.length ];
        // Keeps the caller's array itself.
        this.stringValues = stringValues;

        // defaultValues must be non-null.
        setValue( defaultValues.toString() );
    }

    /**
     * Return the boolean values array
     * @return
     */
    public boolean[] getBooleanValues() {
        return booleanValues;
    }

    /**
     * set value from string
     * @param stringValue
     */
    public void setValue(String stringValue) {
        // Comma and space are each delimiters. A name containing either can never match, and empty
        // input clears everything.
        StringTokenizer tokens = new StringTokenizer( stringValue, ", " );

        // Cleared first so a new string replaces the selection rather than adding to it.
        for ( int i = 0; i < booleanValues.length; i++ ) {
            booleanValues[ i ] = false;
        }

        while ( tokens.hasMoreTokens() ) {
            String nextToken = tokens.nextToken();
            // No early exit, so every entry with an equal name is marked. Tokens matching nothing
            // are ignored.
            for ( int i = 0; i < stringValues.length; i++ ) {
                if ( stringValues[ i ].toString().equals( nextToken ) ) {
                    booleanValues[ i ] = true;
                }
            }
        }

    }

    /**
     * set value from string as boolean
     * @param stringValue
     * @param booleanValue
     */
    public void setValue(String stringValue, boolean booleanValue) {
        // Sets every matching entry. An unknown name changes nothing.
        for ( int i = 0; i < stringValues.length; i++ ) {
            if ( stringValues[ i ].toString().equals( stringValue ) ) {
                booleanValues[ i ] = booleanValue;
            }
        }
    }

    /**
     * get value for string
     * @param stringValue
     * @return
     */
    public boolean getValue(String stringValue) {
        // First match wins. An unknown name reads as false.
        for ( int i = 0; i < stringValues.length; i++ ) {
            if ( stringValues[ i ].toString().equals( stringValue ) ) {
                return booleanValues[ i ];
            }
        }
        return false;
    }

    /**
     * Return a string containing the names of values that have <br>
     * been selected <br>
     * The format is the names of the selected items separated by ", " <br>
     * if all items are selected, it will be all the names separated by ", " <br>
     * if no items are selected, it returns an empty string <br>
     *
     * @return String
     */
    public String toString() {
        String s = "";
        for ( int i = 0; i < booleanValues.length; i++ ) {
            if ( booleanValues[ i ] ) {
                // For names a, b, c with a and c selected, s becomes "a, c, ".
                s += stringValues[ i ].toString() + ", ";
            }
        }

        if ( s.length() > 0 ) {
            // Drops the trailing ", ", giving "a, c", which setValue parses back to the same
            // selection.
            return s.substring( 0, s.length() - 2 );
        } else {
            return s;
        }
    }
}
