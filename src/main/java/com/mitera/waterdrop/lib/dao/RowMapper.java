package com.mitera.waterdrop.lib.dao;

import android.database.Cursor;

/**
 * Converts one cursor row into an object. Used by the query methods in SQLiteTemplate.
 */
public interface RowMapper<T> {

	/**
	 * Implementations must implement this method to map each row of data in the
	 * Cursor. This method should not move the Cursor; it is
	 * only supposed to map values of the current row.
	 * 
	 * @param cr
	 *            the Cursor to map (positioned on the current row)
	 * @param rowNum
	 *            the number of the current row
	 * @return the result object for the current row
	 */
	T mapRow(Cursor cr, int rowNum);

}
