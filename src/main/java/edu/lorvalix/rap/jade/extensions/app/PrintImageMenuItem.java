/*
 * Menu item that prints a component when chosen, optionally inverted, with mnemonic 'i' for
 * inverted printing and 'p' otherwise.
 */
package edu.lorvalix.rap.jade.extensions.app;

import edu.lorvalix.rap.image.ImagePrinter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public class PrintImageMenuItem extends JMenuItem {

	public PrintImageMenuItem(String text, final Component printedComponent, final boolean printInverted) {
		super(text);
		setMnemonic(printInverted ? 'i' : 'p');
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A new printer is made for each click, so the inversion setting never carries
				// over between items.
				ImagePrinter printer = new ImagePrinter();
				printer.setPrintInverted(printInverted);
				printer.printImage(printedComponent);
			}
		});
	}
	
	public PrintImageMenuItem(String text, Component printedComponent) {
		this(text, printedComponent, false);
	}
}
