package edu.lorvalix.rap.jade.extensions.opengis.wfs.model;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObjectImpl;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Holds the features parsed from one WFS response, in document order.
 */
public class FeaturesVO extends ValueObjectImpl {
    private Set<Feature> _features;

    public FeaturesVO(Date dataLoadedTime, DataDesc desc) {
        super(dataLoadedTime, desc);
    }

    /**
     * Defines the way this value object contributes its values at the time of request.
     * Conducts filtering if a data filter is set.
     *
     * @return the set of features, filtered if a data filter is set
     */
    @Override
    public Object getValues() {
        // Returns null until parseFromXml has run.
        if (getDataFilter() != null) {
            return getDataFilter().filterData(this._features);
        } else {
            return this._features;
        }
    }

    public void parseFromXml(Document doc) {
        Element rootElement = doc.getRootElement();

        // Each parse replaces the previous set. Feature does not override equals, so no features
        // are merged as duplicates.
        this._features = new LinkedHashSet<Feature>();

        // Matches on the local name, ignoring case. Any other root is parsed as a single feature.
        if (rootElement.getName().equalsIgnoreCase("FeatureCollection")) {
            for (Object obj : rootElement.getChildren()) {
                try {
                    Feature feature = new Feature();
                    feature.parseFromXml(((Element)obj));
                    this._features.add(feature);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                Feature feature = new Feature();
                feature.parseFromXml(rootElement);
                this._features.add(feature);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
