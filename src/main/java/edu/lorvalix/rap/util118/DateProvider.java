/*
 * Interface through which a caller obtains a Date from some implementation.
 */
package edu.lorvalix.rap.util118;

import java.util.Date;

public interface DateProvider
{
    public Date getDate();
}
