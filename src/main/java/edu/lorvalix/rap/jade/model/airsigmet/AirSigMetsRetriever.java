package edu.lorvalix.rap.jade.model.airsigmet;

import edu.lorvalix.rap.jade.model.dataaccess.Retriever;

/**
* A type which encapsulates the necessary features of an AirSigMets Retriever.
* 
*/

public interface AirSigMetsRetriever
  extends Retriever
{}
