<?xml version="1.0" encoding="UTF-8"?>
<!-- Features served by the WFS stand-in (stubs/edu/lorvalix/rap/stubs/ogc/OgcServer): contour
     areas of type ex:Contour named Icing or Turbulence, hourly on 2024-06-01, with a value
     (contourValue, 0-100) for the colour scale. Coordinates are "lat lon" (EPSG:4326). -->
<wfs:FeatureCollection xmlns:wfs="http://www.opengis.net/wfs/2.0" xmlns:gml="http://www.opengis.net/gml/3.2"
    xmlns:ex="http://example.org/wx">
  <wfs:member>
    <ex:Contour gml:id="c1">
      <gml:name>Icing</gml:name>
      <ex:geometry>
        <gml:Polygon gml:id="p1" srsName="urn:ogc:def:crs:EPSG::4326">
          <gml:exterior><gml:LinearRing><gml:posList>37.5 -109 39.5 -109 39.5 -107 38.1 -106.6 37.5 -109</gml:posList></gml:LinearRing></gml:exterior>
        </gml:Polygon>
      </ex:geometry>
      <ex:obsOrFcstTime><gml:TimeInstant gml:id="t1"><gml:timePosition>2024-06-01T12:00:00Z</gml:timePosition></gml:TimeInstant></ex:obsOrFcstTime>
      <ex:contourValue>20</ex:contourValue>
    </ex:Contour>
  </wfs:member>
  <wfs:member>
    <ex:Contour gml:id="c2">
      <gml:name>Icing</gml:name>
      <ex:geometry>
        <gml:Polygon gml:id="p2" srsName="urn:ogc:def:crs:EPSG::4326">
          <gml:exterior><gml:LinearRing><gml:posList>40.2 -104.5 41.2 -104.5 41.2 -103 40.5 -102.7 40.2 -104.5</gml:posList></gml:LinearRing></gml:exterior>
        </gml:Polygon>
      </ex:geometry>
      <ex:obsOrFcstTime><gml:TimeInstant gml:id="t2"><gml:timePosition>2024-06-01T12:00:00Z</gml:timePosition></gml:TimeInstant></ex:obsOrFcstTime>
      <ex:contourValue>80</ex:contourValue>
    </ex:Contour>
  </wfs:member>
  <wfs:member>
    <ex:Contour gml:id="c3">
      <gml:name>Icing</gml:name>
      <ex:geometry>
        <gml:Polygon gml:id="p3" srsName="urn:ogc:def:crs:EPSG::4326">
          <gml:exterior><gml:LinearRing><gml:posList>37.8 -107.5 39.8 -107.5 39.8 -105.5 38.4 -105.1 37.8 -107.5</gml:posList></gml:LinearRing></gml:exterior>
        </gml:Polygon>
      </ex:geometry>
      <ex:obsOrFcstTime><gml:TimeInstant gml:id="t3"><gml:timePosition>2024-06-01T13:00:00Z</gml:timePosition></gml:TimeInstant></ex:obsOrFcstTime>
      <ex:contourValue>40</ex:contourValue>
    </ex:Contour>
  </wfs:member>
  <wfs:member>
    <ex:Contour gml:id="c4">
      <gml:name>Icing</gml:name>
      <ex:geometry>
        <gml:Polygon gml:id="p4" srsName="urn:ogc:def:crs:EPSG::4326">
          <gml:exterior><gml:LinearRing><gml:posList>40.2 -104 41.2 -104 41.2 -102.5 40.5 -102.2 40.2 -104</gml:posList></gml:LinearRing></gml:exterior>
        </gml:Polygon>
      </ex:geometry>
      <ex:obsOrFcstTime><gml:TimeInstant gml:id="t4"><gml:timePosition>2024-06-01T13:00:00Z</gml:timePosition></gml:TimeInstant></ex:obsOrFcstTime>
      <ex:contourValue>65</ex:contourValue>
    </ex:Contour>
  </wfs:member>
  <wfs:member>
    <ex:Contour gml:id="c5">
      <gml:name>Icing</gml:name>
      <ex:geometry>
        <gml:Polygon gml:id="p5" srsName="urn:ogc:def:crs:EPSG::4326">
          <gml:exterior><gml:LinearRing><gml:posList>38.1 -106 40.1 -106 40.1 -104 38.7 -103.6 38.1 -106</gml:posList></gml:LinearRing></gml:exterior>
        </gml:Polygon>
      </ex:geometry>
      <ex:obsOrFcstTime><gml:TimeInstant gml:id="t5"><gml:timePosition>2024-06-01T14:00:00Z</gml:timePosition></gml:TimeInstant></ex:obsOrFcstTime>
      <ex:contourValue>60</ex:contourValue>
    </ex:Contour>
  </wfs:member>
  <wfs:member>
    <ex:Contour gml:id="c6">
      <gml:name>Icing</gml:name>
      <ex:geometry>
        <gml:Polygon gml:id="p6" srsName="urn:ogc:def:crs:EPSG::4326">
          <gml:exterior><gml:LinearRing><gml:posList>40.2 -103.5 41.2 -103.5 41.2 -102 40.5 -101.7 40.2 -103.5</gml:posList></gml:LinearRing></gml:exterior>
        </gml:Polygon>
      </ex:geometry>
      <ex:obsOrFcstTime><gml:TimeInstant gml:id="t6"><gml:timePosition>2024-06-01T14:00:00Z</gml:timePosition></gml:TimeInstant></ex:obsOrFcstTime>
      <ex:contourValue>50</ex:contourValue>
    </ex:Contour>
  </wfs:member>
  <wfs:member>
    <ex:Contour gml:id="c7">
      <gml:name>Icing</gml:name>
      <ex:geometry>
        <gml:Polygon gml:id="p7" srsName="urn:ogc:def:crs:EPSG::4326">
          <gml:exterior><gml:LinearRing><gml:posList>38.4 -104.5 40.4 -104.5 40.4 -102.5 39 -102.1 38.4 -104.5</gml:posList></gml:LinearRing></gml:exterior>
        </gml:Polygon>
      </ex:geometry>
      <ex:obsOrFcstTime><gml:TimeInstant gml:id="t7"><gml:timePosition>2024-06-01T15:00:00Z</gml:timePosition></gml:TimeInstant></ex:obsOrFcstTime>
      <ex:contourValue>80</ex:contourValue>
    </ex:Contour>
  </wfs:member>
  <wfs:member>
    <ex:Contour gml:id="c8">
      <gml:name>Icing</gml:name>
      <ex:geometry>
        <gml:Polygon gml:id="p8" srsName="urn:ogc:def:crs:EPSG::4326">
          <gml:exterior><gml:LinearRing><gml:posList>40.2 -103 41.2 -103 41.2 -101.5 40.5 -101.2 40.2 -103</gml:posList></gml:LinearRing></gml:exterior>
        </gml:Polygon>
      </ex:geometry>
      <ex:obsOrFcstTime><gml:TimeInstant gml:id="t8"><gml:timePosition>2024-06-01T15:00:00Z</gml:timePosition></gml:TimeInstant></ex:obsOrFcstTime>
      <ex:contourValue>35</ex:contourValue>
    </ex:Contour>
  </wfs:member>
  <wfs:member>
    <ex:Contour gml:id="c9">
      <gml:name>Turbulence</gml:name>
      <ex:geometry>
        <gml:Polygon gml:id="p9" srsName="urn:ogc:def:crs:EPSG::4326">
          <gml:exterior><gml:LinearRing><gml:posList>36 -106 37.5 -106 37.5 -103.5 36.45 -103 36 -106</gml:posList></gml:LinearRing></gml:exterior>
        </gml:Polygon>
      </ex:geometry>
      <ex:obsOrFcstTime><gml:TimeInstant gml:id="t9"><gml:timePosition>2024-06-01T12:00:00Z</gml:timePosition></gml:TimeInstant></ex:obsOrFcstTime>
      <ex:contourValue>50</ex:contourValue>
    </ex:Contour>
  </wfs:member>
  <wfs:member>
    <ex:Contour gml:id="c10">
      <gml:name>Turbulence</gml:name>
      <ex:geometry>
        <gml:Polygon gml:id="p10" srsName="urn:ogc:def:crs:EPSG::4326">
          <gml:exterior><gml:LinearRing><gml:posList>36 -104 37.5 -104 37.5 -101.5 36.45 -101 36 -104</gml:posList></gml:LinearRing></gml:exterior>
        </gml:Polygon>
      </ex:geometry>
      <ex:obsOrFcstTime><gml:TimeInstant gml:id="t10"><gml:timePosition>2024-06-01T14:00:00Z</gml:timePosition></gml:TimeInstant></ex:obsOrFcstTime>
      <ex:contourValue>50</ex:contourValue>
    </ex:Contour>
  </wfs:member>
</wfs:FeatureCollection>
