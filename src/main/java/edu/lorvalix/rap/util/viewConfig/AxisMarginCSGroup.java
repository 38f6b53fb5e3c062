package edu.lorvalix.rap.util.viewConfig;

import java.awt.Graphics;

public class AxisMarginCSGroup 
    extends MarginCSGroup {

    /**
     * Set by AxisCSGroup. It is null until then, and getMinMargin dereferences it.
     */
    private AxisCSGroup _axisCSG;

    public AxisMarginCSGroup()
	throws ConfigException {
	super();
    }

    public AxisMarginCSGroup(AxisMarginCSGroup other) 
        throws ConfigException{
	// The copy does not carry _axisCSG; the cloning AxisCSGroup sets it afterwards.
	super(other);
    }

    public void setAxisCSGroup(AxisCSGroup axisCSG) {
	_axisCSG = axisCSG;
    }

    @Override
    public Object clone() {
	AxisMarginCSGroup clonedGroup = null;
	try {
	    clonedGroup = new AxisMarginCSGroup(this);
	}
	catch (ConfigException ce) {
	    ce.printStackTrace();
	}
	return clonedGroup;
    }

    /**
     * Return the minimum margin space (in pixels) required.
     */
    @Override
    public int getMinMargin(Graphics g) throws ConfigException {

	// determine the minimum space needed to accommodate
	// the axis and tick mark labels

	// An axis may not have a label specified. Assume here
	// that whatever space it requires it will have, for odd
	// sized labels.
	int[] labelDims = _axisCSG.getAxisLabelDimensions(g);
	int axisLabelHeight = labelDims[1];


	// We need a worst-case tick label length because we don't
	// know how long these labels will be up front.
	labelDims = _axisCSG.getTickLabelDimensions(g);
	int tickLabelLength = labelDims[0];
	int tickLabelHeight = labelDims[1];


	//handle the special cases when the margin is horizontal (bottom or top)

	if (this.orientationMatches(0)) {
	    // Label and tick height are stacked with a buffer on each side, e.g. 12 + 14 + 2*6 = 38
	    // pixels.
	    return tickLabelHeight + axisLabelHeight + (2*AxisCSGroup.LABEL_BUFFER);
	}
	// Otherwise the worst-case tick label width takes the place of its height.
	return tickLabelLength + axisLabelHeight + (2*AxisCSGroup.LABEL_BUFFER);


    }
}
