/*
 * Fills one table of a Detail with a page of rows from a query supplied by the caller, in HQL or
 * SQL; HQL is used whenever both are set. The field names of the table's first record choose which
 * columns are read and how the values are named. Each criterion on the table is bound as a prefix
 * match, and FHASTA is bound to a default expiry date. SQL is wrapped in an outer SELECT, paged by
 * first and max results, and run after the session optimizer mode is set to FIRST_ROWS, then set
 * to ALL_ROWS. HQL paging and row copying go through UtilHB and ScrollToPage.
 */
package com.torravio.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.List;
import java.util.regex.Pattern;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class GenericLov extends QueryCommand{

	private static final long serialVersionUID = 1L;
	/**
	 * Field names must match this before they are joined into the outer SELECT text: "COD_CLI"
	 * passes, while "A,B" or "A B" fails with LOV004.
	 */
	private static final Pattern FIELD_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#]*");
	private String sql = "";
	private String hql = "";
	/**
	 * Rows copied by executeSqlQuery, compared with the requested page size to set the more-pages
	 * flag.
	 */
	private Integer size = 0;
	private SQLQuery querySql;
	private UtilHB queryHql;
	private String requestedTable = "";
	private String[] requestedFields;
	private String selectFields = "";
	private Table table;
	
	/**
	 * Checks run in this order: the table exists (FIT033), some query was given (LOV002), and the
	 * first record has fields (LOV003).
	 */
	public Detail execute(Detail detail) throws Exception {
			
		table = detail.findTableByName(requestedTable);
		if(table==null)
         {
         	throw new TorravioException( "FIT033",
                     						   "TABLA ESPECIFICADA [{0}] NO ENCONTRADA EN EL DETAIL",
                     						   new Object[] { requestedTable } );
         }
        
        if ( sql.compareTo("")==0 && hql.compareTo("")==0)
        {
        	throw new TorravioException( "LOV002",
					   "QUERY NO ENVIADO",
					   new Object[] { } );
        }
        
        if(table.findRecordByNumber(0).getFields()==null || table.findRecordByNumber(0).getFields().isEmpty())
        {
        	throw new TorravioException( "LOV003",
    						   "NO EXISTEN REGISTROS SOLICITADOS PARA LA TABLA {0} ",
    						   new Object[] { table.getAlias() } );        
        }

        // One slot per field of record 0; slot i names result column i.
        requestedFields = new String[table.findRecordByNumber(0).getFields().size()];
               
        if(hql.compareTo("")!=0)
        {
        	/*
        	 *  LISTANDO CON HQL
        	 */
	    	prepareHqlQuery();
			executeHqlQuery();
        }
        else
        {
        	/*
        	 *  LISTANDO CON SQL
        	 */
            optimizeSqlQuery(true);
            // optimizeSqlQuery replaces querySql, so the query must be built after the first
            // switch and run before the second. The last line runs only if the query completes
            // without an exception.
            prepareSqlQuery();
        	executeSqlQuery();
            optimizeSqlQuery(false);
        }     
        return detail;
	}
	
	private void prepareSqlQuery() throws Exception{
		for (int i = 0; i < table.findRecordByNumber(0).getFields().size(); i++) 
		{
			requestedFields[i] = table.findRecordByNumber(0).getFields().get(i).getName();
			if (requestedFields[i] == null || !FIELD_NAME.matcher(requestedFields[i]).matches())
			{
				throw new TorravioException( "LOV004",
						   "CAMPO SOLICITADO [{0}] NO VALIDO",
						   new Object[] { requestedFields[i] } );
			}
			// Builds ",A,B"; substring(1) below drops the leading comma.
			selectFields= selectFields + "," +requestedFields[i];
		}	
		// With fields A and B this gives "SELECT A,B FROM (<sql>) x", so named parameters in the
		// inner query can still be bound.
		sql = "SELECT " + selectFields.substring(1) + " FROM (" + sql + ") x"; 
		querySql = Helper.createSQLQuery(sql);
		for (int i = 0; i < table.getCriteria().size(); i++) {
			Criterion criterion = table.getCriteria().get(i);
			String criteriaField = criterion.getName();
			String criteriaValue = (criterion.getValue()!=null)?criterion.getValue().toString():"";
			try {
				// Value "AB" binds "AB%"; a null value binds "%". A name missing from the query is
				// logged under LOV001 and skipped, not thrown.
				querySql.setString(criteriaField, criteriaValue + "%");
			}catch(Exception e) {
				TorravioLogger.getLogger().error("LOV001 : PARAMETRO [" + criteriaField + "]"
						+ ", NO EXISTE EN EL SQL ENVIADO",e);
			}
		}
		/**
		  FHASTA: Criterio siempre usado para las tablas.
		**/
		try {
			querySql.setDate("FHASTA", ApplicationDates.getDefaultExpiryDate());
		}catch(Exception e) {
			TorravioLogger.getLogger().error("LOV001 : PARAMETRO [FHASTA]"
					+ ", NO EXISTE EN EL SQL ENVIADO",e);
		}
		querySql.setReadOnly(true);
		// Pages start at 1: page 3 with 20 requested records starts at row 40 and reads at most
		// 20.
		if (table.getPageNumber() > 1)
			querySql.setFirstResult((table.getPageNumber() - 1)
					* table.getRequestedRecords());
		querySql.setMaxResults(table.getRequestedRecords());
		table.clearRecords();
	}
	
	private void optimizeSqlQuery(boolean optimize) throws Exception{
	    String optimizerMode = optimize ? "ALTER SESSION SET optimizer_mode = FIRST_ROWS " : 
	    	  			  				 "ALTER SESSION SET optimizer_mode = ALL_ROWS ";
	    querySql = Helper.createSQLQuery(optimizerMode);
		querySql.executeUpdate();
	}
	
	private void executeSqlQuery() {
		List<?> list = querySql.list();
		for (Object row : list) 
		{
			// A single-column query returns plain values rather than arrays, so they are wrapped
			// to share one loop.
			Object[] objects = row instanceof Object[] ? (Object[]) row : new Object[] { row };
			Record record = new Record();
			// after the first page the last column of each row is left out
			for (int i = 0; i < (objects.length - (table.getPageNumber() > 1 ? 1 : 0)); i++) 
			{
				// Values are named by position; null becomes an empty string.
				record.addField(new Field(requestedFields[i], objects[i] != null ? objects[i].toString() : ""));
			}
			table.addRecord(record);
			size++;
		}
		// Fewer rows than requested marks the last page: 20 requested and 13 returned gives "0".
		// An exact 20, or a null request size, gives "1".
		if (table.getRequestedRecords() != null	&& table.getRequestedRecords() > size)  
		{
			table.setHasMorePages("0");
		} else 
		{
			table.setHasMorePages("1");
		}      
	  }
	 	
	/**
	 * Names are not checked against FIELD_NAME here; they are passed to ScrollToPage and are not
	 * put into the query text.
	 */
	private void prepareHqlQuery() throws Exception {
		for (int i = 0; i < table.findRecordByNumber(0).getFields().size(); i++) 
		{
			requestedFields[i] = table.findRecordByNumber(0).getFields().get(i).getName();
		}
		queryHql = new UtilHB(hql);
		for (int i = 0; i < table.getCriteria().size(); i++) {
			Criterion criterion = table.getCriteria().get(i);
			String criteriaField = criterion.getName();
			String criteriaValue = criterion.getValue()!=null?criterion.getValue().toString():"";
			try {
				queryHql.setString(criteriaField, criteriaValue + "%");
			}catch(Exception e) {
				TorravioLogger.getLogger().error("LOV001 : PARAMETRO [" + criteriaField + "]"
						+ ", NO EXISTE EN EL HQL ENVIADO",e);
			}
		}
		/**
		  FHASTA: Criterio siempre usado para las tablas.
		**/
		try {
			queryHql.setDate("FHASTA", ApplicationDates.getDefaultExpiryDate());
		}catch(Exception e) {
			TorravioLogger.getLogger().error("LOV001 : PARAMETRO [FHASTA]"
					+ ", NO EXISTE EN EL HQL ENVIADO",e);
		}
		queryHql.setReadonly(true);
		if (table.getPageNumber() > 1)
			queryHql.setPage(table.getPageNumber());
		queryHql.setRecordperpage(table.getRequestedRecords());
		table.clearRecords();
	}
	
	private void executeHqlQuery() throws Exception {
		// When no scroll is returned, the table stays empty, since its records were cleared during
		// preparation.
		ScrollableResults rs = queryHql.getScroll();
        if (rs != null)
        {
           // The instance is not kept; the scroll, table and field names are handed to its
           // constructor.
           new ScrollToPage(rs,table,requestedFields);
        }
	}
	
	/**
	 * These setters must be called before execute; empty strings count as unset.
	 */
	public void setQuery(String querySql){
		this.sql = querySql;
	}
	
	public void setTable(String tableName){
		this.requestedTable = tableName;
	}
	
	public void setHql(String queryHql){
		this.hql = queryHql;
	}
}
