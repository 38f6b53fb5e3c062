package edu.lorvalix.rap.jade.view.legend;

import java.io.File;

/**
 * Subclasses choose the file format. One call writes every scale in the array to the single output
 * file.
 */
public abstract class ColorScaleExporter {


    /**
     * Exports a family of color scales to the target destination in some file format.
     * @param outputFile the target destination.
     * @param exportList an array of color scales to be exported.
     */
    public abstract void exportColorScales(File outputFile, ColorScale[] exportList);

    
}
