package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JadeXMLizable;

/**
 * Establishes an interface for value-object post-processing.
 */
public interface VOPostProcessor extends JadeXMLizable
{
    /**
     * The XML type name for the class.
     */
    public static final String VO_POST_PROCESSOR_XML_NAME = "VOPostProcessor";

    /**
     * Simple mathematic post processing method. Entities may implement cool
     * post-processes such as reading data older or newer than data being
     * displayed, applying more sophisticated post-processes to data in the
     * my-so.
     * 
     * @return the post processed value
     * @param nonProcessedVal
     *            the non-processed value
     * @param vo
     *            the parent vo.
     */
    double applyPostProcessing(Object vo, double nonProcessedVal);
}
