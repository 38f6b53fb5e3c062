/*
 * Builds the hover text for a TAF. It gives a header line with the station ID, issue time in UTC,
 * description and state, followed by the TAF's raw text with each continuation line indented by
 * two spaces. Objects that are not a Taf get null.
 */
package edu.lorvalix.rap.jade.view.taf;

import edu.lorvalix.rap.datatype.Taf;
import edu.lorvalix.rap.datatype.TafImpl;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRendererTextImpl;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TafImplNewlineToolTipRenderer extends ToolTipRendererTextImpl
{
    public Object copy(CopySettings settings)
        throws Exception
    {
        return super.copy(settings);
    }

    public String getToolTipText(Object objectToRender)
    {
        if (objectToRender instanceof Taf)
        {
            // Any Taf is accepted by the check above but must actually be a TafImpl, and it must
            // have a station, or these calls throw.
            TafImpl taf = (TafImpl)objectToRender;
            String icaoId = taf.getStation().getStationId();

            if (icaoId == null)
            {
                icaoId = "";
            }

            Date issueTime = taf.getIssueTime();
            String issuedStr = "";
            if (issueTime != null)
            {
                // A new formatter is built on each call and set to UTC, so the time reads the same
                // whatever the default zone is, with a literal Z suffix.
                DateFormat format = new SimpleDateFormat("MM/dd/yy HH:mm'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                issuedStr = "  issued: " + format.format(issueTime);
            }

            String stationDescription = taf.getStation().getDescription();

            if (stationDescription == null)
            {
                stationDescription = "";
            }
            else
            {
                // Optional parts get their ", " separator only when present, so missing values
                // leave no stray commas.
                stationDescription = ", " + stationDescription;
            }

            String state = taf.getStation().getState();

            if (state == null)
            {
                state = "";
            }
            else
            {
                state = ", " + state;
            }

            String headerText = "TAF " + icaoId + issuedStr + stationDescription + state + "\n";

            // Each newline in the raw text becomes a newline plus two spaces, so every line after
            // the first is indented under the header.
            return headerText + taf.getNewlineDelimitedRawText().replace("\n", "\n  ");
        }

        return null;
    }
}
