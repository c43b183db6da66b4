/*
 * Base for processor tests: before each test it empties the four tables, and it gives helpers that
 * run SQL in their own committed transaction and call Main.run directly, returning either the XML
 * or, for error, the exception message.
 */
package com.torravio.processor;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;

import org.hibernate.Transaction;
import org.junit.Before;

public abstract class ProcessorTest {
    protected static final String HEADER = "<detail company=\"2\" language=\"ES\" messageId=\"M1\" subsystem=\"01\" "
            + "transaction=\"0001\" version=\"01\"";

    @Before
    public void clearTables() {
        sql("DELETE FROM TFORMS", "DELETE FROM TJASPERREPORTS", "DELETE FROM TRANSACTION", "DELETE FROM TRANSACTIONID");
    }

    protected static Object sql(String... statements) {
        Transaction transaction = Helper.getSession().beginTransaction();
        Object result = null;
        for (String statement : statements) {
            // Statements run in order and only the last one's result is returned; a statement that
            // does not start with uppercase SELECT goes through executeUpdate.
            result = statement.startsWith("SELECT") ? Helper.createSQLQuery(statement).uniqueResult()
                    : Helper.createSQLQuery(statement).executeUpdate();
        }
        transaction.commit();
        return result;
    }

    protected static String run(String request, String... args) throws Exception {
        return Main.run(args, request).toXml();
    }

    protected static String error(String request, String... args) {
        try {
            return run(request, args);
        } catch (Exception e) {
            return e.getMessage();
        }
    }
}
