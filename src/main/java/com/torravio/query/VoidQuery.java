/*
 * Query command that does nothing: execute returns the given Detail unchanged.
 */
package com.torravio.query;

import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

public class VoidQuery extends QueryCommand {

	private static final long serialVersionUID = 1L;

	public Detail execute( Detail detail ) throws Exception
    {
        return detail ;
    }

}
