/*
 * Builds METAR tooltip text and a one-line header for a report, with times formatted in UTC. The
 * tooltip puts the station id, optional description and time on one line. Below it come the
 * ceiling, the visibility and the wrapped raw text from the base class helpers, one per line.
 */
package edu.lorvalix.rap.jade.view.metar;

import edu.lorvalix.rap.jade.model.metar.Metar;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Font;
import java.util.Date;
import java.util.Locale;

public class MetarADDSToolTipRenderer extends MetarToolTipRenderer {
   public MetarADDSToolTipRenderer(Font font) {
      super(font);
   }

   public MetarADDSToolTipRenderer() {
   }

   @Override
   public Object copy(CopySettings settings) throws Exception {
      return (MetarADDSToolTipRenderer) super.copy(settings);
   }

   public String getDisplayHeader(Metar metar) {
      Date time = metar.getTime();
      // The pattern gives a 24-hour time with a Z suffix, then month/day/two-digit year.
      String stime = Formatter.toString(time, "UTC", Locale.US, "HH:mm'Z' MM/dd/yy");
      return "METAR " + metar.getStation().getStationId() + " " + stime;
   }

   @Override
   public String getToolTipText(Object objectToRender) {
       String result;
       // Only Metar objects produce report text; anything else, including null, returns an
       // explanatory message instead of throwing.
       if (objectToRender != null && objectToRender instanceof Metar) {
           Metar metar = (Metar) objectToRender;
           result = "";
           Date time = metar.getTime();
           String timeString = Formatter.toString(time, "UTC", Locale.US, "HH:mm'Z' MM/dd/yy");
           String raw = insertNewLines(metar.getRawText());
           // A missing description stays empty, which leaves two spaces between the id and the
           // time.
           String description = "";
           if (metar.getStation().getDescription() != null) {
               description = metar.getStation().getDescription();
            }
           result = "METAR " + metar.getStation().getStationId()
            + " " + description + " "
            + timeString + "\n"
            + getCeilingText(metar) + "\n"
            + getVisibilityText(metar) + "\n"
            + raw + "\n ";
           return result;
       }

       result =
           "MetarADDSToolTipRenderer can only render Metar objects.\n" +
           "However, it received a " +
           (objectToRender == null ? "null." : objectToRender.getClass().getName());
       return result;
   }


}
