/*
 * A topography data layer over MDV data, built on MdvDataLayer. It copies itself through a private
 * copy constructor and hands its retriever a fresh map of altitude, altitude units, bounding
 * polygon and clipping flag. initCSGroup fills the resolution list setting with one choice per
 * available data description and then marks the group initialized, so later calls return the group
 * untouched. The retriever and data description checks reject anything that is not an MdvRetriever
 * or an MdvDataDesc.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidDataDescException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ListConfigSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class MdvTopoDataLayer extends MdvDataLayer implements Copyable
{
   private static final Logger _log = Logger.getLogger(MdvTopoDataLayer.class.getName());

   public static final String TOPO_CSG_ID = "csg_topo";
   public static final String TOPO_RESOLUTION_CS_ID = "cs_topoResolution";


   public MdvTopoDataLayer ()
   {
      super();
   }


   public MdvTopoDataLayer (MdvDataDescFinder mdvFinder, MdvRetriever mdvRetriever)
      throws RetrieverException, NullPointerException, InvalidFinderException, InvalidRetrieverException
   {
      super(mdvFinder, mdvRetriever);
   }


   private MdvTopoDataLayer (MdvTopoDataLayer original, CopySettings copySettings) throws Exception
   {
      super(original, copySettings);
   }


   public Object copy(CopySettings copySettings) throws TransferException
   {
      MdvTopoDataLayer clone = null;
      try {
         clone = new MdvTopoDataLayer(this, copySettings);

         // Only give the copy a JAM id when the settings ask for one.
         if ( null != copySettings && copySettings.isValueTrue("key_GenerateJamId") ) {
            JadeXMLUtils.initInBucket(clone, this.getJAMId());
         }
      }
      catch (Exception e) {
         // Any failure, including one thrown by the copy constructor, becomes a TransferException
         // whose message carries the layer id and the cause's text; the cause itself is not
         // chained.
         throw new TransferException("MdvTopoDataLayer " + this.getId() + " could not be copied: " + e);
      }
      return clone;
   }


   /** Return a horizontal Map of MdvRetriever's "constraints".
    */
   protected Map getConstraints()
   {
      // A new map is built on every call, so a caller that changes it does not change the next
      // call's map.
      HashMap _constraints = new HashMap();
      _constraints.put("ALTITUDE", new Double(getCurrentAltitude())); // constant level
      _constraints.put("ALTITUDE_UNITS",getAltitudeUnits());
      _constraints.put("BOUNDING_BOX",getLonLatPoly());
      _constraints.put("CLIP_DATA_TO_ZOOM", new Boolean(isClippingDataToZoom()));

      return _constraints;
   }


   public MdvVO getMdvVO()
   {
      return (MdvVO)getValueObject();
   }


   public CSGroup initCSGroup (CSGroup csg)
   {
      // Once initialized, the group passed in is returned unchanged, even if it is null or not the
      // group that was set up earlier.
      if ( isCSGroupInitialized() ) {
         return csg;
      }

      // A null group leaves the initialized flag unset, so a later call with a real group still
      // does the setup.
      if ( null != csg ) {
         // The setting stored under this id must be a ListConfigSetting or the cast throws.
         ListConfigSetting resolutionCS = (ListConfigSetting)csg.getConfigSetting(TOPO_RESOLUTION_CS_ID);

         // Configure the choices.
         List dataDescs = getAvailDataDescs();
         DataDesc currentDataDesc = getCurrentDataDesc();
         String selectedKey = null;
         List allowedIDs = new ArrayList(); // We need to keep the ID and label matched up correctly.
         List labels = new ArrayList();
         Iterator dataDescs_it = dataDescs.iterator();
         while( dataDescs_it.hasNext() ) {
            DataDesc tDataDesc = (DataDesc)dataDescs_it.next();
            String dataDescID = tDataDesc.getId();
            // Matching is by identity, not equals; if no available description is the current one,
            // selectedKey stays null and the selection becomes a one-element array holding null.
            if (tDataDesc == currentDataDesc) {
               selectedKey = dataDescID;
            }
            allowedIDs.add(dataDescID);
            labels.add(tDataDesc.getDisplayDesc());
         }

         // Set the map of labels into the config setting so that listeners will be updated.
         Map allowedChoicesMap = new HashMap();
         // The map has a single entry whose key is the whole ID array and whose value is the whole
         // label array, kept at matching indexes; for example, two descriptions give one entry
         // mapping [id1, id2] to [label1, label2].
         allowedChoicesMap.put(allowedIDs.toArray(new String[0]), labels.toArray(new String[0]));
         resolutionCS.setAllowedValuesMap(new HashMap(allowedChoicesMap));

         // Set all labels as displayed.
         resolutionCS.setDisplayedValues(resolutionCS.getAllowedValues());

         // Initialize the selected value.
         resolutionCS.setSelectedValues(new String[]{selectedKey});

         // Mark as initialized so this won't get done again.
         setCSGroupInitialized( true );
      }
      return csg;
   }


   public void setCurrentAltitude(double altitude, Unit units)
   {
      setAltitudeNoop(altitude, units);
      // Listeners get exactly one data-changed event per call, after the altitude and units are
      // stored.
      fireDataChangedEvent(new DataLayerEvent(this));
   }


   public void setRetriever(Retriever r) throws InvalidRetrieverException {
      if (r == null || !(r instanceof MdvRetriever)) {
         // For a null retriever the reported actual class is null, which avoids calling getClass
         // on null.
         throw new InvalidRetrieverException(MdvRetriever.class, (r == null) ? null : r.getClass());
      }
      super.setRetriever(r);
   }

   protected boolean validateDataDesc(DataDesc dataDesc) throws InvalidDataDescException, NullPointerException
   {
      super.validateDataDesc(dataDesc);

      if ( !(dataDesc instanceof MdvDataDesc) ) {
         throw new InvalidDataDescException(MdvDataDesc.class, dataDesc.getClass());
      }
      // Only true is ever returned; every rejection is signalled by an exception instead.
      return true;
   }

}
