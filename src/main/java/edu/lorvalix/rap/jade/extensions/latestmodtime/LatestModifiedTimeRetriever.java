/*
 * Holds only a string key naming the latest modification time constraint.
 */
package edu.lorvalix.rap.jade.extensions.latestmodtime;

public interface LatestModifiedTimeRetriever {
    public static final String LATEST_MODIFICATION_TIME_CONSTRAINT_NAME = "LATEST_MODIFICATION_TIME_CONSTRAINT_NAME";
}
