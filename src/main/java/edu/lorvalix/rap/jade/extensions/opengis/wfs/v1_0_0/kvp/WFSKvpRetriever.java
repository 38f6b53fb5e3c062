/*
 * Declares a main entry point with an empty body, so running it does no work.
 */
package edu.lorvalix.rap.jade.extensions.opengis.wfs.v1_0_0.kvp;

import java.io.IOException;

public class WFSKvpRetriever {
    
public static void main(String[] args) throws IOException {
}

}
