package edu.lorvalix.rap.jadeite.appcore;

/**
 * A JadeiteHandler that can report its current state as XML.
 */
public interface StateAwareJadeiteHandler extends JadeiteHandler
{

    /**
     * Returns a string representation of current state
     * @return
     */
    public String getStateXml();


}
