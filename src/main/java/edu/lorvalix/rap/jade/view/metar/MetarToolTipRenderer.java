package edu.lorvalix.rap.jade.view.metar;

import edu.lorvalix.rap.jade.model.metar.Metar;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRendererTextImpl;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Font;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Renders ToolTip text for Metar objects.
 */

public class MetarToolTipRenderer extends ToolTipRendererTextImpl {
  private static final Logger _log = Logger.getLogger(MetarToolTipRenderer.class.getName());

  /** Allocates a new <code>MetarToolTipRenderer</code> object. */
  public MetarToolTipRenderer() {}

  /**
   * Allocates a new <code>MetarToolTipRenderer</code> object and sets the
   * font to the one provided.
   */
  public MetarToolTipRenderer(Font font) { super(font); }

  public Object copy(CopySettings settings) throws Exception {
    return (MetarToolTipRenderer) super.copy(settings);
  }

  /**
   * Returns the ceiling attribute of a <code>Metar</code> as text.
   *
   * @param  metar the <code>Metar</code> to be rendered
   * @return a descriptive <code>String</code> of the Metar object's ceiling attribute
   */
  protected String getCeilingText(Metar metar) {
    String ceilString = "Ceiling: ";

    // Any negative ceiling, not only -99, falls here. The text then depends on the manual
    // clear-sky flag.
    if (metar.getCeiling() == -99 || metar.getCeiling() < 0) {
      if (metar.isManualClearSky()) {
        ceilString += "At least 5,000 ft AGL";
      } else {
        ceilString += "Unknown";
      }
    } else if (metar.getCeiling() >= Metar.DEFAULT_UNLIMITED_CEILING) {
      if (metar.isManualClearSky()) {
        ceilString += "Unlimited";
      } else {
        ceilString += "At Least 12,000 ft AGL";
      }
    } else {
      // Uses default-locale grouping, for example "3,500 ft AGL".
      ceilString += NumberFormat.getNumberInstance().format(metar.getCeiling()) + " ft AGL";
    }

    return ceilString;
  }

  /**
   * Returns the visibility attribute of a <code>Metar</code> as text.
   *
   * @param  metar the <code>Metar</code> to be rendered
   * @return a descriptive <code>String</code> of the Metar object's visibility attribute
   */
  protected String getVisibilityText(Metar metar) {
    String visString = "Visibility: ";

    // Negative visibilities read "Unknown". Values of 70 and above are capped at "70 mi.".
    if (metar.getVisibility() < 0) {
      visString += "Unknown";
    } else if (metar.getVisibility() >= 70) {
      visString += "70 mi.";
    } else {
      int numDec = 1;
      if (metar.getVisibility().intValue() == metar.getVisibility().doubleValue()) {
        numDec = 0;
      }
      visString += Formatter.goodRoundString(metar.getVisibility(), 0.0, 1000.0, " ", numDec) + " mi.";
    }

    return visString;
  }

  /**
   * Returns tool tip text for a given <code>Metar</code> object
   *
   * @param objectToRender must be a <code>Metar</code>
   * @see MetarToolTipRenderer#insertNewLines
   */
  public String getToolTipText(Object objectToRender) {
    // A wrong or null argument yields an explanatory message instead of an exception.
    if (objectToRender == null || !(objectToRender instanceof Metar)) {
      return "MetarToolTipRenderer can only render Metar objects.\n" + "However, it received a " +
              (objectToRender == null ? "null." : objectToRender.getClass().getName());
    }

    Metar metar = (Metar) objectToRender;

    String result = "";

    if (metar == null) {
      return result;
    }

    /* Station & time */

    Date time = metar.getObservationTime();

    // The time is always formatted in UTC with US locale, independent of the JVM's default zone.
    String timeString = Formatter.toString(time, "UTC", Locale.US, "HH:mm'Z' MM/dd/yy");

    // A null station or null raw text throws a NullPointerException. The raw text is trimmed.
    result = "METAR " +
        metar.getStation().getStationId() + " " +
        timeString + "\n" +

        /* Ceiling */

        getCeilingText(metar) + "\n" +

        /* Visibility */

        getVisibilityText(metar) + "\n" +

        /* Raw data */

        metar.getRawText().trim();

    return result;
  }

  /**
   * Breaks the given string into lines of roughly 64 characters by inserting
   * a newline after the last space within each 64-character span.
   */
  protected String insertNewLines(String str) {
    String returnString = str;
    int currLoc = 0;
    int remainder = returnString.length() - currLoc;

    // Break points advance in fixed 64-character steps from the start, not from each inserted
    // newline. The length is recomputed after each insertion because the string grows by one
    // character.
    while (remainder > 64) {
      currLoc += 64;
      int pos = returnString.lastIndexOf(' ', currLoc);
      // With no space inside the span, that span is left unbroken. For example, a 100-character
      // string with a space at index 60 gets one newline after that space.
      if (pos > currLoc - 64) {
        returnString = returnString.substring(0, pos + 1) + "\n" + returnString.substring(pos + 1);
      }
      remainder = returnString.length() - currLoc;
    }

    return returnString;
  }
}
