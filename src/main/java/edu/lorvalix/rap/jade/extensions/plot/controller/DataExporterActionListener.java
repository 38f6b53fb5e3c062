/*
 * Lets a DataExporterFileChooser act as an ActionListener: when an action fires, the chooser
 * exports the DataExportable this listener was built with.
 */
package edu.lorvalix.rap.jade.extensions.plot.controller;

import edu.lorvalix.rap.jade.extensions.plot.view.DataExporterFileChooser;
import edu.lorvalix.rap.jade.util.dataexport.DataExportable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DataExporterActionListener implements ActionListener {

    DataExporterFileChooser _chooser;
    DataExportable _dataExportable;

    public DataExporterActionListener() {
        _chooser = null;
        _dataExportable = null;
    }

    public DataExportable getDataExportable() {
        return _dataExportable;
    }

    public DataExporterActionListener(DataExporterFileChooser chooser,
            DataExportable exportable) {
        _chooser = chooser;
        _dataExportable = exportable;
    }

    public void actionPerformed(ActionEvent e) {
        // The no-argument constructor leaves the chooser null, so such a listener does nothing; a
        // null exportable is still handed on.
        if (_chooser != null) {
            _chooser.exportData(_dataExportable);
        }
    }
}
