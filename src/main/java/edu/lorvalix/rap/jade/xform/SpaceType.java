package edu.lorvalix.rap.jade.xform;

/******************************************************************************
 * This class represents a Type of space. Each Type has a unique character-
 * string represetnation and is made public for client objects to use in the
 * construction of XformSpaceSpans.
 ******************************************************************************/
public class SpaceType {

    private final String _name;

    /**
     * The constructor is private, so the six constants below are the only instances, and == or the
     * inherited equals can compare them.
     */
    private SpaceType(String name) {
        _name = name;
    }

    /**
     * The GRID space represents an abstract world coordinate system.
     */
    public static final SpaceType GRID = new SpaceType("Grid");

    /**
     * The MODEL space represents the geo-referrenced coordinate space of a Model.
     */
    public static final SpaceType MODEL = new SpaceType("Model");

    /**
     * This space represents the World space.
     */
    public static final SpaceType WORLD = new SpaceType("World");

    /**
     * This space represents the View space.
     */
    public static final SpaceType VIEW = new SpaceType("View");

    /**
     * This space represents the Screen space.
     */
    public static final SpaceType SCREEN = new SpaceType("Screen");

    /**
     * This "space" represents an area of interest
     */
    public static final SpaceType AOI = new SpaceType("AreaOfInterest");

    /**
     * getSpaceType.
     *
     * @param name the name.
     * @return the space type.
     */
    public static SpaceType getSpaceType(String name) {
        // Names match without regard to case. An unknown name returns null, and a null name throws
        // NullPointerException.
        if (0 == name.compareToIgnoreCase(GRID.getName()))
            return GRID;
        else if (0 == name.compareToIgnoreCase(MODEL.getName()))
            return MODEL;
        else if (0 == name.compareToIgnoreCase(WORLD.getName()))
            return WORLD;
        else if (0 == name.compareToIgnoreCase(VIEW.getName()))
            return VIEW;
        else if (0 == name.compareToIgnoreCase(SCREEN.getName()))
            return SCREEN;
        else if (0 == name.compareToIgnoreCase(AOI.getName()))
            return AOI;
        else
            return null;
    }

    /**
     * Returns the name of this SpaceType.
     *
     * @return The name of this SpaceType.
     */
    public String getName() { return _name; }

    /**
     * getModelSpaceTypes.
     *
     * @return the array of model space types in coordinator array order.
     */
    public static SpaceType[] getModelSpaceTypes() {
        // WORLD is last here and first in getViewSpaceTypes, so it is the type the two lists
        // share. Each call returns a new array, so callers may change it.
        return new SpaceType[] {GRID,MODEL,WORLD};
    }

    /**
     * getViewSpaceTypes.
     *
     * @return the array of view space types in coordinator array order.
     */
    public static SpaceType[] getViewSpaceTypes() {
        return new SpaceType[] {WORLD,VIEW,SCREEN};
    }

    /**
     * getSpaceTypes.
     *
     * @return the array of space types in coordinator array order.
     */
    public static SpaceType[] getSpaceTypes() {
        // AOI appears in none of the arrays returned by this class.
        return new SpaceType[] {GRID,MODEL,WORLD,VIEW,SCREEN};
    }

    /**
     * toString.
     *
     * @return the string representation.
     */
    @Override
    public String toString() { return _name; }
}
