/*
 * Shows the meteorogram's reports as text. update rebuilds the panel as a vertical stack: a METARs
 * heading followed by each METAR's raw text, then a heading and the split raw text for every TAF.
 * It ends with glue and a relayout.
 */
package edu.lorvalix.rap.jade.extensions.meteorogram.view;

import edu.lorvalix.rap.datatype.Metar;
import edu.lorvalix.rap.datatype.Taf;
import edu.lorvalix.rap.jade.extensions.meteorogram.model.MeteorogramVO;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class MeteorogramTextView
        extends MeteorogramComponentView
{

	public MeteorogramTextView()
	{
		super();
	}

	void update()
	{
		_contentPanel.removeAll();

		BoxLayout boxLayout = new BoxLayout(_contentPanel, BoxLayout.Y_AXIS);
		_contentPanel.setLayout(boxLayout);

		Font titleFont = new Font("Dialog", Font.BOLD, 16);
		Font normalFont = new Font("Dialog", Font.BOLD, 12);

		// Expected to be a list of reports. When it is null, the panel holds only the glue.
		Object values = _meteorogramVO.getValues();

		if (values != null)
		{
			List<MeteorogramVO.Report> reports = (List<MeteorogramVO.Report>) values;

			JLabel metarsLabel = new JLabel("METARs:", SwingConstants.LEFT);
			metarsLabel.setFont(titleFont);
			metarsLabel.setForeground(Color.BLUE.darker());

			this._contentPanel.add(metarsLabel);

			// Two separate passes over the list place every METAR before any TAF, whatever order
			// the list is in.
			for (MeteorogramVO.Report report : reports)
			{
				if (report.getType() == MeteorogramVO.ReportType.METAR)
				{
					JLabel label = new JLabel(
					        ((Metar) report.getReport()).getRawText(),
					        SwingConstants.LEFT);
					label.setFont(normalFont);
					_contentPanel.add(label);
				}
			}

			for (MeteorogramVO.Report report : reports)
			{
				if (report.getType() == MeteorogramVO.ReportType.TAF)
				{
					JLabel tafsLabel = new JLabel("TAF:", SwingConstants.LEFT);
					tafsLabel.setFont(titleFont);
					tafsLabel.setForeground(Color.BLUE.darker());
					_contentPanel.add(tafsLabel);

					String rawText = ((Taf) report.getReport()).getRawText();
					if (rawText != null)
					{
						// break up the TAF into multiple lines
						String[] splitStrings = rawText.split("(?=FM|BCMG|BECMG|TEMPO|PROB)");
						String indent = "";
						for (String splitString : splitStrings)
						{
							JLabel label = new JLabel(indent + splitString, SwingConstants.LEFT);
							label.setFont(normalFont);
							_contentPanel.add(label);
							indent = "   ";
						}
					}
					else
					{
						JLabel label = new JLabel("No raw text available for this TAF!",
						        SwingConstants.LEFT);
						label.setFont(normalFont);
						_contentPanel.add(label);
					}

				}
			}
		}

		// Glue takes the leftover height, so the labels stay packed at the top.
		_contentPanel.add(Box.createVerticalGlue());
		relayout();
	}
}
