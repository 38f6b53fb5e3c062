package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;

import java.util.Date;

/**
 * For this interface, a null getFcstGenTime() marks data that is not a forecast. Lead times are
 * given in both seconds and milliseconds.
 */
public interface MdvTemporalDataDesc extends TemporalDataDesc, MdvDataDesc {

	public boolean isForecast();

	/**
	 *  @return date in GMT when forecast was generated or null if not a forecast.
	 */
	public Date	getFcstGenTime();
	public void	setFcstGenTime(Date fcstGenTime);

	/**
	 * Returns forecast lead time in seconds.
	 */
	public Integer getFcstLeadSecs();

	/**
	 * Returns forecast lead time in milliseconds.
	 */
	public Integer getFcstLeadMillis();

	/**
	 *  @return date in GMT when data was valid.
	 */
	public Date	getValidTime();

	/**
	 *  @param	validTime is date in GMT when data is valid.
	 */
	public void	setValidTime(Date validTime);

	/**
	 *  @return	URL of the server for the data
	 */
	public DsUrl getURL();
	public void	setURL(DsUrl url);
}
