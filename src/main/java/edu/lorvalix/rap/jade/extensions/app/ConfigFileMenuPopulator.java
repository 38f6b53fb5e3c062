/*
 * Builds menu entries for loading configurations from parallel lists of aliases and URLs. Both
 * values are stored on each item as client properties under the two public keys, so a shared
 * ActionListener can tell which configuration was chosen. Listeners are collected first and
 * attached to every item when the menu is populated.
 */
package edu.lorvalix.rap.jade.extensions.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class ConfigFileMenuPopulator {
    public static final String ALIAS_KEY = "MenuPopulator-Alias";
    public static final String CONFIG_URL_KEY = "MenuPopulator-ConfigURL";
    /**
     * Only listeners registered before populateLoadMenu reach the items; adding one later leaves
     * existing items untouched.
     */
    private List<ActionListener> listeners = new ArrayList<ActionListener>();

    public void populateLoadMenu(JMenu menu, List<String> configFileAliases, List<URL> configFileURLs) {
	// The lists are paired by index, so a size mismatch throws IllegalArgumentException before any
	// item is added.
	if (configFileAliases.size() != configFileURLs.size()) {
	    throw new IllegalArgumentException(
		    "Expecting two lists of the same size.  # of aliases is " + configFileAliases.size() + 
		    ", # of urls is " + configFileURLs);
	}
	for (int i = 0; i < configFileAliases.size(); i++) {
	    String alias = configFileAliases.get(i);
	    URL url = configFileURLs.get(i);
	    JMenuItem item = new JMenuItem(alias);
	    item.putClientProperty(ALIAS_KEY, alias);
	    item.putClientProperty(CONFIG_URL_KEY, url);
	    for (ActionListener l : listeners) {
		item.addActionListener(l);
	    }
	    menu.add(item);
	}
    }

    public void addActionListener(ActionListener l) {
	listeners.add(l);
    }

    /**
     * Demo: a frame with File > Load listing two entries, whose listener prints the chosen URL and
     * alias.
     */
    public static void main(String args[]) throws Exception {
	JFrame frame = new JFrame("A title");
	JMenuBar menuBar = new JMenuBar();
	frame.setJMenuBar(menuBar);

	JMenu fileMenu = new JMenu("File");
	menuBar.add(fileMenu);

	JMenu loadSubMenu = new JMenu("Load");
	fileMenu.add(loadSubMenu);

	ConfigFileMenuPopulator populator = new ConfigFileMenuPopulator();

	List<String> aliases = new ArrayList<String>();
	List<URL> urls = new ArrayList<URL>();

	aliases.add("Default");
	urls.add(new URL("file:///tmp/1.xml"));

	aliases.add("Second Config");
	urls.add(new URL("file:///tmp/2.xml"));

	// Registered before populating, so both items receive it.
	populator.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// The source is the clicked item, whose client properties were set in populateLoadMenu.
		JComponent source = (JComponent) e.getSource();
		URL urlToLoad = (URL) source.getClientProperty(CONFIG_URL_KEY);
		String alias = (String) source.getClientProperty(ALIAS_KEY);

		System.out.println("I should be loading " + urlToLoad +
		" with alias '" + alias + "'");
	    }
	});

	populator.populateLoadMenu(loadSubMenu, aliases, urls);

	frame.setSize(400, 400);
	frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	frame.setVisible(true);
    }


}
