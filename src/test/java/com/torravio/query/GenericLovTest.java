/*
 * Runs GenericLov against four seeded TRANSACTION rows, checking native SQL and HQL list queries
 * with paging and the hasMorePages flag, a VoidQuery echo, and error codes for bad requests. The
 * query text arrives as a query= or hql= argument that Main sets as a bean property, and table=LOV
 * names the request table to fill.
 */
package com.torravio.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torravio.processor.ProcessorTest;

import org.junit.Before;
import org.junit.Test;

public class GenericLovTest extends ProcessorTest {
    private static final String LOV = GenericLov.class.getName();
    /**
     * ORDER BY 1 sorts by CTRANSACCION, which keeps page contents stable.
     */
    private static final String SQL = "query=SELECT CTRANSACCION, DESCRIPCION FROM TRANSACTION "
            + "WHERE DESCRIPCION LIKE :DESCRIPCION AND FHASTA = :FHASTA ORDER BY 1";

    private static String request(String paging) {
        // The record's fields name the columns to return; criterion OTRO matches no query
        // parameter, so these tests also expect an extra criterion to be accepted.
        return HEADER + "><table name=\"LOV\"" + paging + "><record><field name=\"CTRANSACCION\"/>"
                + "<field name=\"DESCRIPCION\"/></record><criterion name=\"DESCRIPCION\">C</criterion>"
                + "<criterion name=\"OTRO\">x</criterion></table></detail>";
    }

    private static void assertPage(String hasMorePages, String rows, String xml) {
        assertTrue(xml.contains("hasMorePages=\"" + hasMorePages + "\""));
        // Strips every tag and collapses runs of spaces so only cell text remains, for example
        // 0001 Clientes 0003 Contactos.
        assertEquals(rows, xml.replaceAll("<[^>]*>", " ").trim().replaceAll(" +", " "));
    }

    @Before
    public void insertTransactions() {
        // Each row uses the same timestamp as DEFAULT_EXPIRY_TIMESTAMP in its fhasta column.
        String insert = "INSERT INTO TRANSACTION VALUES ('ES', '01', '%s', '01', TIMESTAMP '2999-12-31 00:00:00', '%s')";
        sql(String.format(insert, "0001", "Clientes"), String.format(insert, "0002", "Portal"),
                String.format(insert, "0003", "Contactos"), String.format(insert, "0004", "Cuentas"));
    }

    @Test
    public void sqlListGivesFirstPage() throws Exception {
        // Three of the four descriptions start with C; page 1 at 2 per page returns two of them,
        // and with 2 requested and 2 read the flag is 1.
        assertPage("1", "0001 Clientes 0003 Contactos", run(request(" records=\"2\""), LOV, "table=LOV", SQL));
    }

    @Test
    public void sqlListLeavesRownumOutAfterFirstPage() throws Exception {
        // Page 2 at 2 per page holds only the third match, 0004 Cuentas, and with 2 requested and
        // 1 read the flag is 0.
        assertPage("0", "0004 Cuentas", run(request(" page=\"2\" records=\"2\""), LOV, "table=LOV", SQL));
    }

    @Test
    public void sqlListTakesOneFieldAndNulls() throws Exception {
        // A fifth row with a NULL description adds no text to the output; the default 10 requested
        // exceeds the 5 rows read, so the flag is 0.
        sql("INSERT INTO TRANSACTION VALUES ('ES', '01', '0005', '01', TIMESTAMP '2999-12-31 00:00:00', NULL)");
        assertPage("0", "Clientes Contactos Cuentas Portal", run(request("").replace("<field name=\"CTRANSACCION\"/>",
                ""), LOV, "table=LOV", "query=SELECT DESCRIPCION FROM TRANSACTION ORDER BY 1"));
    }

    @Test
    public void hqlListGivesRequestedPage() throws Exception {
        // At one record per page, page 2 is the second match, 0003 Contactos, and with 1 requested
        // and 1 read the flag is 1.
        assertPage("1", "0003 Contactos", run(request(" page=\"2\" records=\"1\""), LOV, "table=LOV",
                "hql=select t.pk.ctransaccion, t.descripcion from Transaction t "
                        + "where t.descripcion like :DESCRIPCION and t.pk.fhasta = :FHASTA order by 1"));
    }

    @Test
    public void voidQueryReturnsRequest() throws Exception {
        // Escaped markup in field text must come back escaped the same way.
        String request = HEADER + "><field name=\"A\">&lt;a&gt; &amp; &quot;b&quot;</field></detail>";
        assertEquals(request, run(request, VoidQuery.class.getName()));
    }

    @Test
    public void badRequestsAreRefused() {
        // FIT033 when the table argument names a table absent from the request.
        assertTrue(error(request(""), LOV, "table=OTRA", SQL).startsWith("FIT033"));
        // LOV002 when neither query nor hql is given.
        assertTrue(error(request(""), LOV, "table=LOV").startsWith("LOV002"));
        // LOV003 when the record has no fields.
        assertTrue(error(HEADER + "><table name=\"LOV\"><record/></table></detail>", LOV, "table=LOV", SQL)
                .startsWith("LOV003"));
        // LOV004 when the second field's name is changed to 1 FROM DUAL.
        assertTrue(error(request("").replace("DESCRIPCION\"/>", "1 FROM DUAL\"/>"), LOV, "table=LOV", SQL)
                .startsWith("LOV004"));
    }
}
