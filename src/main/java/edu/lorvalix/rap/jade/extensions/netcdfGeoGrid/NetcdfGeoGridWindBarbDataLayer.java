package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

/** A NetcdfGeoGridWindDataLayer displayed as wind barbs. */
public class NetcdfGeoGridWindBarbDataLayer extends NetcdfGeoGridWindDataLayer
{
}
