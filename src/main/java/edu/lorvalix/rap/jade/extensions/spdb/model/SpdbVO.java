package edu.lorvalix.rap.jade.extensions.spdb.model;

import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;

/**
 *  SpdbVO is a ValueObject that represents SPDB data. 
 */
public interface SpdbVO extends ValueObject
{
}
