package edu.lorvalix.rap.jade.appcore;

import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;

/**
 * A transferable interface for Jade specifically. This interface will
 * contain Jade related methods.
 */
public interface JadeTransferable extends Copyable
{

    /**
     * Returns the data associated with the specified
     * <code>DataFlavor</code> which represents a
     * <code>JadeTransferable</code> object.
     *
     * @param transferDataFlavor the <code>JadeDataFlavor</code> representing the data type to
     *                           return
     * @return the data which represents a <code>Transferable</code> object and
     *         whose type is associated with the specified
     *         <code>JadeDataFlavor</code>
     * @throws TransferException
     *          If transfer is not supported.
     */
    public Object copy( JadeDataFlavor transferDataFlavor,
                        CopySettings settings ) throws TransferException;

    /**
     * Returns an array of <code>JadeDataFlavor</code> objects indicating the flavors the
     * data can be provided in. The array should be ordered according to
     * preference for providing the data (from most richly descriptive to least
     * descriptive).
     *
     * @return an array of data flavors in which this data can be transferred
     */
    public JadeDataFlavor[] getCopyDataFlavors();

    /**
     * Returns an object specifying the Transferable settings for a given
     * <code>JadeDataFlavor</code>.
     *
     * @param flavor
     * @return a <code>CopySettings</code> object
     */
    public CopySettings getCopySettings( JadeDataFlavor flavor );

    /**
     * Returns whether or not the specified data flavor is supported for
     * this object.
     *
     * @param dataFlavor the requested flavor for the data
     * @return boolean indicating whether or not the data flavor is
     *         supported
     */
    public boolean isCopySupported( JadeDataFlavor dataFlavor );


    /**
     * Sets the <code>List</code> of all <code>JadeDataFlavor</code>s that
     * are supported and the settings for each that were received by copying.
     *
     * @param flavors Saved <code>JadeDataFlavor</code>s
     */
    public void setCopyFlavors( JadeDataFlavor[] flavors );
}
