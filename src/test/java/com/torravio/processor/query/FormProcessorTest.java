/*
 * Exercises FormProcessor through Main.run: loading a stored form with its transaction title and
 * page URL, loading web pages whose attached pages nest three levels deep, uploading forms and
 * reports as Base64 text, echoing a request at security level 0, and refusing requests when data
 * is absent. Each test starts from empty tables and seeds rows with native INSERTs that match
 * HEADER's company 2, language ES, subsystem 01 and version 01.
 */
package com.torravio.processor.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Detail;
import com.torravio.processor.ProcessorTest;

import java.util.Base64;

import org.hibernate.Transaction;
import org.junit.Test;

public class FormProcessorTest extends ProcessorTest {
    private static final String PROCESSOR = FormProcessor.class.getName();
    /**
     * Format type strings stored in TIPOFORMATO; the tests expect them echoed in responses.
     */
    private static final String FORMULARIO = "com.TorraVio.xml.Formas.Formulario";
    private static final String WEBPAGE = "com.torravio.webpages.WebPage";
    /**
     * Small form document whose tit text x the load test expects to be replaced by the
     * transaction's description.
     */
    private static final String FORM = "<form><sub>01</sub><tra>0001</tra><ver>01</ver><idi>ES</idi><tit>x</tit></form>";

    private static String form(String transaction, String attached, String tipoformato) {
        // With attached null the row holds FORM; otherwise it holds a webPage whose attached
        // element points at subsystem 01 and the given transaction, which is how the depth test
        // chains 0001 to 0002 to 0003.
        String data = attached == null ? FORM : "<webPage><title>x</title><properties><attached><webPage "
                + "subsystem=\"01\" transaction=\"" + attached + "\"/></attached></properties></webPage>";
        // The timestamp literal equals DEFAULT_EXPIRY_TIMESTAMP, and the NULL and the last two
        // values fill the remaining Tforms columns.
        return "INSERT INTO TFORMS VALUES ('ES', 2, '" + transaction + "', '01', '01', "
                + "TIMESTAMP '2999-12-31 00:00:00', NULL, '" + data + "', '" + tipoformato + "')";
    }

    private static String page(String transaction) {
        // Maps transaction t to page pt.html, for example 0001 to p0001.html, which the tests
        // expect back as the URL field.
        return "INSERT INTO TRANSACTIONID VALUES ('01', '" + transaction + "', '01', 'p" + transaction + ".html')";
    }

    private static String upload(String data, String fields) throws Exception {
        // Sends data as a MIME Base64 FRM field plus the given extra fields and returns the
        // response XML.
        return run(HEADER + "><field name=\"FRM\">" + Base64.getMimeEncoder().encodeToString(data.getBytes())
                + "</field>" + fields + "</detail>", PROCESSOR);
    }

    @Test
    public void loadsFormWithTransactionTitleAndPage() throws Exception {
        sql(form("0001", null, FORMULARIO), page("0001"),
                "INSERT INTO TRANSACTION VALUES ('ES', '01', '0001', '01', TIMESTAMP '2999-12-31 00:00:00', 'Clientes $1')");
        // The title x must come back as the description with $1 kept literally, escaped inside
        // FRM, followed by TIPOFORMATO, URL and a code 0 response.
        assertEquals(HEADER + "><field name=\"FRM\">" + XMLParser.escape(FORM.replace(">x<", ">Clientes $1<"))
                + "</field><field name=\"TIPOFORMATO\">" + FORMULARIO + "</field><field name=\"URL\">p0001.html"
                + "</field><response code=\"0\" message=\"FORMULARIO CARGADO CORRECTAMENTE\"/></detail>",
                run(HEADER + "/>", PROCESSOR));
    }

    @Test
    public void loadsWebPageWithAttachedFormsInDepth() throws Exception {
        // Three levels: 0001 attaches 0002, which attaches 0003, a plain form with no attachments.
        sql(form("0001", "0002", WEBPAGE), form("0002", "0003", WEBPAGE), form("0003", null, FORMULARIO),
                page("0001"), page("0002"), page("0003"));
        String xml = run(HEADER + "/>", PROCESSOR);
        // The first attached record is expected in a table named TFORMATOXML with alias attached.
        assertTrue(xml.contains("<table name=\"TFORMATOXML\" alias=\"attached\"><record><field name=\"CSUBSISTEMA\">"
                + "01</field><field name=\"CTRANSACCION\">0002</field>"));
        // The deepest record carries the escaped form XML, its type and its page URL, and ends the
        // table.
        assertTrue(xml.contains("CTRANSACCION\">0003</field><field name=\"VERSIONTRANSACCION\">01</field><field name="
                + "\"FORMATOXML\">" + XMLParser.escape(FORM) + "</field><field name=\"TIPOFORMATO\">" + FORMULARIO
                + "</field><field name=\"URL\">p0003.html</field></record></table>"));
    }

    @Test
    public void uploadReplacesStoredForm() throws Exception {
        String field = "<field name=\"TIPOFORMATO\">" + WEBPAGE + "</field>";
        // The first upload creates the row; the second, with the same sub and tra, must replace
        // it, since uniqueResult in the SELECT below throws if two rows remain.
        upload("<webPage sub=\"01\" tra=\"0001\"/>", field);
        // The response echoes the TIPOFORMATO field but not FRM, and reports code 0.
        assertEquals(HEADER + ">" + field + "<response code=\"0\" message=\"FORMULARIO SUBIDO CORRECTAMENTE\"/></detail>",
                upload("<webPage sub=\"01\" tra=\"0001\">2</webPage>", field));
        assertEquals("<webPage sub=\"01\" tra=\"0001\">2</webPage>", sql("SELECT CAST(FORMATOXML AS VARCHAR) FROM TFORMS"));
    }

    @Test
    public void uploadsCompiledReportWithItsSource() throws Exception {
        String source = "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"r\">"
                + "</jasperReport>";
        // TIPOFORMATO jasper with an NMR name routes the upload to TJASPERREPORTS under that
        // report name.
        upload(source, "<field name=\"TIPOFORMATO\">jasper</field><field name=\"NMR\">clientes</field>");
        assertEquals(source,
                sql("SELECT CAST(FUENTEREPORTE AS VARCHAR) FROM TJASPERREPORTS WHERE NOMBREREPORTE = 'clientes'"));
        // FORMATOREPORTE must hold more than 1000 bytes, far more than the short source, so the
        // stored binary is produced from the source rather than copied from it.
        assertTrue(((Number) sql("SELECT LENGTH(FORMATOREPORTE) FROM TJASPERREPORTS")).intValue() > 1000);
    }

    @Test
    public void securityLevelZeroReturnsRequest() throws Exception {
        // Adds securitylevel="0" before subsystem; with it the response must equal the request
        // unchanged.
        String request = HEADER.replace(" subsystem", " securitylevel=\"0\" subsystem") + "></detail>";
        assertEquals(request, run(request, PROCESSOR));
    }

    @Test
    public void publicCallsSaveReadAndDecodeForm() throws Exception {
        // getContent takes the whole request XML and must return the decoded FRM bytes.
        assertArrayEquals(FORM.getBytes(), FormProcessor.getContent(HEADER + "><field name=\"FRM\">"
                + Base64.getEncoder().encodeToString(FORM.getBytes()) + "</field></detail>"));
        // Main.run is bypassed, so the test opens its own transaction and fills RequestData
        // itself.
        Transaction transaction = Helper.getSession().beginTransaction();
        Detail detail = new Detail(new XMLParser(HEADER + "/>"));
        RequestData.setDetail(detail);
        FormProcessor processor = new FormProcessor();
        processor.saveForm(FORM, FORMULARIO);
        // Within the same transaction, getData must return the text saveForm stored.
        assertEquals(FORM, processor.getData(detail));
        transaction.commit();
    }

    @Test
    public void missingFormsAndReportNameAreRefused() throws Exception {
        // With no stored form the code is FIT006.
        assertTrue(error(HEADER + "/>", PROCESSOR).startsWith("FIT006"));
        sql(form("0001", "0009", WEBPAGE), page("0001"));
        // A stored page attaching 0009, which has no row, fails with FIT023.
        assertTrue(error(HEADER + "/>", PROCESSOR).startsWith("FIT023"));
        // A jasper upload without an NMR field fails with FIT007.
        assertTrue(error(HEADER + "><field name=\"TIPOFORMATO\">jasper</field><field name=\"FRM\">"
                + Base64.getEncoder().encodeToString("</jasperReport>".getBytes()) + "</field></detail>", PROCESSOR)
                .startsWith("FIT007"));
    }
}
