/*
 * Menu item with mnemonic 'e' that, when chosen, hands the given component to the supplied image
 * exporter.
 */
package edu.lorvalix.rap.jade.extensions.app;

import edu.lorvalix.rap.image.ImageExporter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public class ExportImageMenuItem extends JMenuItem {

	private ImageExporter _imageExporter;
	public ExportImageMenuItem(String menuItemText, final Component c, ImageExporter imageExporter) {
		super(menuItemText);

		_imageExporter = imageExporter;
		setMnemonic('e');

		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Every click uses the exporter passed at construction and the captured component.
				_imageExporter.exportImage(c);
			}
		});
	}
}
