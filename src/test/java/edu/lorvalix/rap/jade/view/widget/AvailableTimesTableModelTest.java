/*
 * Checks that an AvailableTimesTableModel resolved from XML keeps following the container view its
 * element names by id: a layer view added to that view after resolution becomes a table row.
 */
package edu.lorvalix.rap.jade.view.widget;

import static org.junit.Assert.assertEquals;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.extensions.rangerings.model.RangeRingsDataLayer;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;

import org.jdom.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The available times table loaded from XML follows the container view it names.
 */
public class AvailableTimesTableModelTest {

    private static JAM _jam;

    @BeforeClass
    public static void registerJAM() throws Exception {
        _jam = new JAM();
        JAMLocator.getJAMLocator().addJAM(_jam, _jam.getId());
    }

    @AfterClass
    public static void removeJAM() throws Exception {
        JAMLocator.getJAMLocator().removeJAM(_jam.getId());
        _jam.cleanUp();
    }

    @Test
    public void viewsAddedToTheLoadedContainerViewBecomeRows() throws Exception {
        DLContainerView dlcView = new DLContainerView();
        dlcView.setId("times_dlcv");
        // resolveXMLObjectRefs is given the JAM bucket, so the view must be stored there under the
        // id that the element's attribute carries.
        _jam.getBucket().put(dlcView.getId(), dlcView);

        Element element = new Element(AvailableTimesTableModel.DATALAYERJTREETABLEMODEL_ELEMENT);
        element.setAttribute(AvailableTimesTableModel.DLC_VIEW_ID_ATTRIBUTE, "times_dlcv");
        AvailableTimesTableModel model = new AvailableTimesTableModel();
        model.resolveXMLObjectRefs(element, _jam.getBucket());

        RangeRingsDataLayer layer = new RangeRingsDataLayer();
        layer.setDisplayName("rings");
        // The view is added only after resolution, so the single row can come only from the model
        // following the view, not from its state when resolved.
        dlcView.addDataLayerView(new DataLayerView(layer, _jam.getId()));

        assertEquals(1, model.getRowCount());
    }
}
