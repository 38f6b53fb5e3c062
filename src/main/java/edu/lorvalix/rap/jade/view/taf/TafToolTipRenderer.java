package edu.lorvalix.rap.jade.view.taf;

import edu.lorvalix.rap.datatype.Taf;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRendererTextImpl;
import edu.lorvalix.rap.util.transfer.CopySettings;

/**
 * This class renders ToolTip text when the mouse hovers over a TAF in the TAF
 * renderer.
 * 
 * @see Taf
 * 
 */
public class TafToolTipRenderer extends ToolTipRendererTextImpl {
	/**
	 * @return copy of this
	 * @throws Exception
	 *             unable to re-create renderer
	 * @see edu.lorvalix.rap.util.transfer.Transferable#copy(CopySettings)
	 */
	public Object copy(CopySettings settings) throws Exception {
		return (TafToolTipRenderer) super.copy(settings);
	}

	/**
	 * Specifies text to be rendered in the tool tip via the
	 * ToolTipExtRotatedComponent
	 * 
	 * @param objectToRender
	 *            the object to be rendered
	 */
	@Override
	public String getToolTipText(Object objectToRender) {
		// Anything other than a Taf, including null, yields null rather than text.
		if (objectToRender instanceof Taf) {
			Taf taf = (Taf) objectToRender;
			// Set up optional state suffix
			String state = taf.getStation().getState();
			if (state == null) {
				state = "";
			} else {
				state = ", " + state;
			}
			// Set up station name
			String desc = taf.getStation().getDescription();
			if (desc == null) desc = "";
			// For example, description "Springfield" and state "IL" give "TAF Springfield, IL".
			// With no state the header is "TAF Springfield", and with neither it is "TAF "
			// followed by the newline.
			String headerText = "TAF " + desc + state + "\n";

			// Each BEL character ('\007') in the raw text becomes a line break, so those segments
			// appear on separate lines below the header.
			return headerText + 
				taf.getRawText().replace('\007', '\n');
		}
		return null;		
	}
}
