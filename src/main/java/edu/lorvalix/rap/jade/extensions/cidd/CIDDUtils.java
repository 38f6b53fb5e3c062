/*
 * Estimates how many kilometres the current screen spans east to west. It maps the four screen
 * corners into world coordinates and turns the widest longitude spread into distance at a fixed
 * 111.198487 km per degree.
 */
package edu.lorvalix.rap.jade.extensions.cidd;

import edu.lorvalix.rap.jade.xform.ScreenSpace;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;

import java.awt.geom.Point2D;

public class CIDDUtils {
	public static double getKmAcrossScreen(ViewSpaceCoordinator vsc){
		// kilometers per degree
		final double DEGS_KILOMETERS = 111.198487;
		Xform screen2world = XformFactory.getInstance().createXform(vsc, new XformSpaceSpan(SpaceType.SCREEN, SpaceType.WORLD));
		ScreenSpace screen = vsc.getCurrentScreenSpace();
		//transform the 4 corners of the screen, and measure the lon (x) span.
		Point2D.Double UL = screen2world.xform(new Point2D.Double(0,0), new Point2D.Double());
		Point2D.Double UR = screen2world.xform(new Point2D.Double(screen.getXScreenSize(), 0), new Point2D.Double());
		Point2D.Double LL = screen2world.xform(new Point2D.Double(0, screen.getYScreenSize()), new Point2D.Double());
		Point2D.Double LR = screen2world.xform(new Point2D.Double(screen.getXScreenSize(), screen.getYScreenSize()), new Point2D.Double());
		// Taking the minimum and maximum over all four corners, not just the top edge, keeps the
		// span right when the mapping tilts the edges. For example, corners at -105.2, -104.8,
		// -105.3 and -104.7 give a spread of 0.6 degrees, about 66.7 km.
		double minX = Math.min(Math.min(UL.getX(),UR.getX()), Math.min(LL.getX(),LR.getX()));
		double maxX = Math.max(Math.max(UL.getX(),UR.getX()), Math.max(LL.getX(),LR.getX()));
		double spanX = Math.abs(maxX - minX);
		double kmAcross = spanX * DEGS_KILOMETERS;
		return kmAcross;
	}
}
