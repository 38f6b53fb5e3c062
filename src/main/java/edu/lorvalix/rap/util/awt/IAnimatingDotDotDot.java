/*
 * Lets callers pass a status string to an implementing object.
 */
package edu.lorvalix.rap.util.awt;

public interface IAnimatingDotDotDot 
{
	public void setAnimatingDotDotDotStatus(String status);
}
