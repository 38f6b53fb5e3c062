/*
 * Defines a closed set of five transfer flavors, each a wrapper around one name string. The
 * private constructor accepts only names in _validFlavors, so the public constants are the only
 * instances. Equality and hashing use the name alone.
 */
package edu.lorvalix.rap.jade.appcore;

import java.util.ArrayList;
import java.util.List;

public class JadeDataFlavor
{
    public static final String STRING = "String";
    public static final String DATA_LAYER = "DataLayer";
    public static final String DL_VIEW_GROUP = "DataLayerViewGroup";
    public static final String DL_VIEW = "DataLayerView";
    public static final String DLC_VIEW = "DLContainerView";
    public static final List _validFlavors = new ArrayList();
    /**
     * This block must stay above the constants below: static initializers run in textual order,
     * and an empty list would make each constructor call throw, failing class initialization.
     */
    static
    {
        _validFlavors.add( STRING );
        _validFlavors.add( DATA_LAYER );
        _validFlavors.add( DL_VIEW_GROUP );
        _validFlavors.add( DL_VIEW );
        _validFlavors.add( DLC_VIEW );
    }

    public static final JadeDataFlavor STRING_FLAVOR =
        new JadeDataFlavor( STRING );
    public static final JadeDataFlavor DL_FLAVOR =
        new JadeDataFlavor( DATA_LAYER );
    public static final JadeDataFlavor DL_VIEW_GROUP_FLAVOR =
        new JadeDataFlavor( DL_VIEW_GROUP );
    public static final JadeDataFlavor DL_VIEW_FLAVOR =
        new JadeDataFlavor( DL_VIEW );
	public static final JadeDataFlavor DLC_VIEW_FLAVOR =
        new JadeDataFlavor( DLC_VIEW );

    private String _flavor;

    private JadeDataFlavor( String flavor )
    {
        if( !_validFlavors.contains( flavor ) )
            throw new RuntimeException(
                "JadeDataFlavor.ctor: '" + flavor +
                "' is not a valid JadeDataFlavor." );

        _flavor = flavor;
    }

    public String getFlavor()
    {
        return _flavor;
    }

    public int hashCode()
    {
        return getFlavor().hashCode();
    }

    /**
     * Compares names, so a null argument or another type gives false; this matches hashCode, which
     * hashes the same name.
     */
    public boolean equals( Object o )
    {
        if( !(o instanceof JadeDataFlavor ) )
            return false;

        JadeDataFlavor other = (JadeDataFlavor)o;

        return _flavor.equals( other.getFlavor() );
    }

    public String toString()
    {
        return getFlavor();
    }
}
