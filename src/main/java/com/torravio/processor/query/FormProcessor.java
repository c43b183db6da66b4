/*
 * Loads a stored form definition or stores an uploaded one, depending on whether the request
 * detail already carries an FRM field. Loading reads the form XML from Tforms and can swap its
 * title for the transaction description. For web pages it then walks the attached web pages
 * recursively and gathers each one as a record in a shared table. Uploading decodes the Base64
 * payload. Text containing a closing jasperReport tag is compiled with JasperReports and stored as
 * source plus compiled bytes; any other text is stored as a form whose key is cut from the text.
 * The attached table and its record counter are instance state, so they keep growing across calls
 * on the same instance.
 */
package com.torravio.processor.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.base64.Base64InputStream;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.helper.SqlHelper;
import com.torravio.common.helper.XMLParser;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.front.Tforms;
import com.torravio.hb.persistence.gene.front.TformsKey;
import com.torravio.hb.persistence.gene.front.Tjasperreports;
import com.torravio.hb.persistence.gene.front.TjasperreportsKey;
import com.torravio.hb.persistence.trans.Transaction;
import com.torravio.hb.persistence.trans.TransactionKey;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.processor.AbstractProcessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.util.regex.Matcher;

import javax.sql.rowset.serial.SerialBlob;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.apache.commons.configuration.Configuration;
import org.hibernate.ScrollableResults;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public final class FormProcessor extends AbstractProcessor {
    private static final Logger log = LoggerFactory.getLogger(FormProcessor.class);

    /**
     * Read once when the class loads, from the "form" configuration key made of this class name
     * plus ".loadTitleFromBD", defaulting to true; when false, processFormData returns the stored
     * XML untouched.
     */
    private static final boolean LOAD_TITLE_FROM_BD;

    /**
     * Collects one record per attached form found by verifyAttached; it is never cleared, so a
     * second findAttached call on the same instance adds to the records of the first.
     */
    private Table attachedFormsTable = new Table("TFORMATOXML", "attached");

    static {
        Configuration config = PropertiesHandler.getConfig("form");
        LOAD_TITLE_FROM_BD = config.getBoolean(FormProcessor.class.getName().concat(".loadTitleFromBD"), true);
    }

    /**
     * Record number handed to the next attached-form record; it is incremented once per verified
     * attachment and never reset, so numbers run 0, 1, 2 and so on across the instance's lifetime.
     */
    private int attachedRecordNum = 0;

    /**
     * Parses the XML text into a Detail, takes the FRM field's value as a string and
     * Base64-decodes it into raw bytes.
     */
    public static byte[] getContent(String data) throws Exception {
        XMLParser xml = new XMLParser(data);
        Detail detail = new Detail(xml);
        Field field = detail.findFieldByName("FRM");
        return Base64InputStream.decodificar((String) field.getValue());
    }

    /**
     * Turns JRXML source into serialized compiled-report bytes; the source is converted to bytes
     * with the platform default charset before the XML loader reads it.
     */
    public byte[] compile(String pSource) throws Exception {
        ByteArrayInputStream bin = new ByteArrayInputStream(pSource.getBytes());
        JasperDesign design = JRXmlLoader.load(bin);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        JasperCompileManager.compileReportToStream(design, bout);
        bout.close();
        bin.close();
        return bout.toByteArray();
    }

    /**
     * Looks up the form by language, company, transaction, subsystem, version and the default
     * expiry timestamp, and throws FIT006 if no row exists. On success it adds FRM (the possibly
     * retitled XML), TIPOFORMATO and URL fields to the same detail and returns it.
     */
    private Detail findForm(Detail detail) throws Exception {

        TformsKey formsKey = new TformsKey(detail.getLanguage(), detail.getCompany(), detail.getTransaction(),
                detail.getSubsystem(), detail.getVersion(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Tforms forms = (Tforms) Helper.getBean(Tforms.class, formsKey);

        if (forms == null) {
            throw new TorravioException("FIT006", "NO EXISTE EL FORMULARIO {0}-{1}-{2}", new Object[] {
                    detail.getSubsystem(), detail.getTransaction(), detail.getVersion() });
        }

        String frm = processFormData(detail, forms);
        Field field = new Field("FRM", frm);
        detail.addField(field);

        Field tipoformato = new Field("TIPOFORMATO", forms.getTipoformato());
        detail.addField(tipoformato);

        // Only the web page type goes through the attached-page search; compareTo equal to zero is
        // an exact, case-sensitive string match.
        if (forms.getTipoformato().compareTo("com.torravio.webpages.WebPage") == 0) {
            long init = System.currentTimeMillis();

            findAttached(frm, detail);
            log.debug("Tiempo tomado en la busqueda formularios adjuntos "
                    + FormatDates.getInstance().getTimeCountFormat()
                            .format(new java.sql.Date(System.currentTimeMillis() - init)));
        }
        detail.addField(findUrlField(detail.getSubsystem(), detail.getTransaction(), detail.getVersion()));
        return detail;
    }

    /**
     * Returns the form's XML, with its first title element replaced by the transaction description
     * when the flag is on and the transaction row exists; otherwise the XML comes back unchanged.
     */
    private String processFormData(Detail detail, Tforms form) throws Exception {
        String tipoFormato = form.getTipoformato();
        String data = BeanManager.readClob(form.getFormatoxml());
        if (LOAD_TITLE_FROM_BD) {
            TransactionKey tKey = new TransactionKey(detail.getLanguage(), detail.getSubsystem()
            		, detail.getTransaction(), detail.getVersion(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Transaction t = (Transaction) Helper.getBean(Transaction.class, tKey);
            if (t != null) {
                String name = t.getDescripcion();
                // Web pages keep their title in a title element; every other form type uses tit.
                final String titleTag = "com.torravio.webpages.WebPage".equals(tipoFormato) ? "title" : "tit";
                // The pattern's .* is greedy but does not cross line breaks, so on a line like
                // <tit>A</tit><tit>B</tit> the whole span becomes a single <tit>name</tit>.
                // quoteReplacement keeps a $ or backslash in the description from being read as a
                // group reference.
                data = data.replaceFirst("<" + titleTag + ">.*<\\/" + titleTag + ">",
                        Matcher.quoteReplacement("<" + titleTag + ">" + name + "</" + titleTag + ">"));
            }
        }
        return data;
    }

    /**
     * Resolves the page of the transaction identified by subsystem, transaction and version and
     * wraps it in a field named URL.
     */
    private Field findUrlField(String subsystem, String transaction, String version) throws Exception {
        Transactionid transactionid = SqlHelper.getInstance().getTransactionid(subsystem, transaction, version);
        return new Field("URL", transactionid.getPagina());
    }

    /**
     * Runs the same key lookup as findForm as an HQL scroll. If several rows match, the loop keeps
     * the XML of the last one; if none match, the result is an empty string.
     */
    public String getData(Detail detail) throws Exception {
        String hql = "from com.torravio.hb.persistence.gene.front.Tforms p "
                + "where p.pk.csubsistema=:sub and p.pk.cidioma=:idioma and "
                + "p.pk.fhasta=:fhasta and p.pk.cpersona_compania=:cio and " + "p.pk.ctransaccion=:trn and "
                + "p.pk.versiontransaccion=:ver";

        UtilHB util = new UtilHB(hql);
        util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        util.setString("sub", detail.getSubsystem());
        util.setString("trn", detail.getTransaction());
        util.setString("ver", detail.getVersion());
        util.setInteger("cio", detail.getCompany());

        util.setString("idioma", detail.getLanguage());

        ScrollableResults rst = null;
        String data = "";
        try {
            rst = util.getScroll();
            while (rst.next()) {
                Tforms frm = (Tforms) rst.get(0);
                Clob cfrm = frm.getFormatoxml();
                data = BeanManager.readClob(cfrm);
            }
        } finally {
            if (rst != null) {
                rst.close();
            }
        }
        return data;
    }

    /**
     * Parses the web page XML, fills attachedFormsTable through the recursive check, and attaches
     * the table to the detail only when it holds at least one record.
     */
    public void findAttached(String data, Detail detail) throws Exception {
        XMLParser webpage = new XMLParser(data);

        verifyAttachedForms(webpage, detail.getSubsystem(), detail.getTransaction(), detail);

        if (attachedFormsTable.getRecordCount() > 0) {
            detail.addTable(attachedFormsTable);
        }
    }

    /**
     * Depth-first walk: for each webPage node under properties/attached, the attachment is checked
     * and recorded, its own page (version "01") is loaded, and its attachments are processed
     * before the next sibling.
     */
    public void verifyAttachedForms(XMLParser webpage, String subsystem, String transaction, Detail detail)
            throws Exception {
        NodeIterator ni = webpage.findNodeIterator("webPage/properties/attached/webPage");
        boolean hasMoreNodes = true;
        while (hasMoreNodes) {
            String attachedSubsystem = "";
            String attachedTransaction = "";
            try {
                // Once the iterator is exhausted nextNode returns null, so getAttributes fails and
                // the catch below ends the loop. Any other exception raised while reading
                // attributes also ends it without being rethrown.
                NamedNodeMap nnm = ni.nextNode().getAttributes();
                for (int i = 0; i < nnm.getLength(); i++) {
                    Node nodeAttribute = nnm.item(i);
                    String attributeName = nodeAttribute.getNodeName();
                    if (attributeName.compareTo("subsystem") == 0) {
                        attachedSubsystem = nodeAttribute.getNodeValue();
                    }
                    if (attributeName.compareTo("transaction") == 0) {
                        attachedTransaction = nodeAttribute.getNodeValue();
                    }
                }
            } catch (Exception e) {
                hasMoreNodes = false;
            }
            // An attached node missing either attribute still goes on, with an empty string for
            // that attribute.
            if (hasMoreNodes) {
                verifyAttached(detail.getLanguage(), subsystem, transaction, attachedSubsystem, attachedTransaction,
                        detail);

                // Attached pages are always fetched as version "01", whatever version the parent
                // page has.
                XMLParser attachedWebpage = getWebPage(attachedSubsystem, attachedTransaction, "01", detail);

                verifyAttachedForms(attachedWebpage, attachedSubsystem, attachedTransaction, detail);
            }
        }
    }

    /**
     * Loads the stored XML of a form and parses it; throws FIT032 naming subsystem and transaction
     * when the form row is absent.
     */
    public XMLParser getWebPage(String csubsistema, String ctransaccion, String versiontransaccion, Detail detail)
            throws Exception {
        TformsKey tfKey = new TformsKey(detail.getLanguage(), detail.getCompany(), ctransaccion, csubsistema,
                versiontransaccion, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tforms tf = (Tforms) Helper.getBean(Tforms.class, tfKey);
        if (tf == null) {
            throw new TorravioException("FIT032", "EL FORMULARIO ADJUNTO [{0}-{1}] DEBE ESTAR SUBIDO PARA PROCESARLO",
                    new Object[] { csubsistema, ctransaccion });
        }
        return new XMLParser(BeanManager.readClob(tf.getFormatoxml()));
    }

    /**
     * Throws FIT023, naming the parent page and the missing attachment, when the attached form
     * (version "01") is not stored. Otherwise it appends one record carrying its subsystem,
     * transaction, stored version, XML and type, all under the table alias, plus a URL field.
     */
    public void verifyAttached(String cidioma, String csubsistema, String ctransaccion, String attsubs, String atttran,
            Detail detail) throws Exception {
        TformsKey tfKey = new TformsKey(cidioma, detail.getCompany(), atttran, attsubs, "01",
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tforms tf = (Tforms) Helper.getBean(Tforms.class, tfKey);
        if (tf == null) {
            throw new TorravioException("FIT023",
                    "EL WEBPAGE <{0}-{1}> TIENE ADJUNTOS QUE NO SE HAN SUBIDO [{2}-{3}]", new Object[] { csubsistema,
                            ctransaccion, attsubs, atttran });
        }
        Record attachedFormRecord = new Record(attachedRecordNum++);
        attachedFormRecord.addField(new Field(attachedFormsTable.getAlias(), "CSUBSISTEMA", attsubs));
        attachedFormRecord.addField(new Field(attachedFormsTable.getAlias(), "CTRANSACCION", atttran));
        attachedFormRecord.addField(new Field(attachedFormsTable.getAlias(), "VERSIONTRANSACCION", tf.getPk()
                .getVersiontransaccion()));
        attachedFormRecord.addField(new Field(attachedFormsTable.getAlias(), "FORMATOXML", BeanManager.readClob(tf
                .getFormatoxml())));
        attachedFormRecord.addField(new Field(attachedFormsTable.getAlias(), "TIPOFORMATO", tf.getTipoformato()));
        // The URL field is built without the table alias, unlike the other fields of the record.
        attachedFormRecord.addField(findUrlField(attsubs, atttran, tf.getPk().getVersiontransaccion()));
        attachedFormsTable.addRecord(attachedFormRecord);
    }

    @Override
    public Detail execute(Detail detail) throws Exception {
        // Security level zero means only the security check is wanted, so the detail goes back
        // with no form fields and no response set.
        if (detail.getSecuritylevel() == 0) {
            log.info("S\u00f3lo validando seguridad antes de cargar el formulario");
            return detail;
        }
        long init = System.currentTimeMillis();
        // An absent FRM field means the caller wants to read the form; a present one carries an
        // upload.
        Field field = detail.findFieldByName("FRM");
        String responseMessage;
        if (field == null) {
            detail = findForm(detail);
            responseMessage = "FORMULARIO CARGADO CORRECTAMENTE";
        } else {
            detail = upForm(detail, field);
            responseMessage = "FORMULARIO SUBIDO CORRECTAMENTE";
        }
        // Both paths report success with code "0"; any failure has already left as an exception.
        detail.setResponse(new GeneralResponse("0", responseMessage));
        log.debug("Tiempo tomado en la carga del formulario <" + detail.getSubsystem() + " - "
                + detail.getTransaction() + " - " + detail.getVersion() + "> " + detail.getMessageId() + " "
                + FormatDates.getInstance().getTimeCountFormat().format(new java.sql.Date(System.currentTimeMillis() - init)));
        return detail;
    }

    /**
     * Uses the detail bound to the current request through RequestData.
     */
    public void saveForm(String data, String tipoformato) throws Exception {
        saveForm(data, tipoformato, RequestData.getDetail());
    }

    /**
     * Key parts are cut from the text at fixed offsets rather than parsed. For the form type,
     * "<sub>AB</sub>" yields subsystem "AB" (two characters after the 5-character tag), and the
     * transaction takes four characters. Version and language start as "01" and "ES" and change
     * only for that type. Any other type leaves subsystem and transaction null.
     */
    private void saveForm(String data, String tipoformato, Detail detail) throws Exception {
        String subsistema = null;
        String transaccion = null;
        String version = "01";
        String idioma = "ES";
        if (tipoformato.compareTo("com.TorraVio.xml.Formas.Formulario") == 0) {
            subsistema = data.substring(data.indexOf("<sub>") + 5, data.indexOf("<sub>") + 7);
            transaccion = data.substring(data.indexOf("<tra>") + 5, data.indexOf("<tra>") + 9);
            version = data.substring(data.indexOf("<ver>") + 5, data.indexOf("<ver>") + 7);
            idioma = data.substring(data.indexOf("<idi>") + 5, data.indexOf("<idi>") + 7);
        } else if (tipoformato.compareTo("com.torravio.webpages.WebPage") == 0) {
            // The offset of 5 skips the four characters of "sub=" plus the opening quote, so
            // sub="AB" yields "AB"; tra= works the same way with four characters.
            subsistema = data.substring(data.indexOf("sub=") + 5, data.indexOf("sub=") + 7);
            transaccion = data.substring(data.indexOf("tra=") + 5, data.indexOf("tra=") + 9);
        }
        Clob clob = (Clob) BeanManager.convertObject(data, Clob.class);
        // When the detail has no company, the value 2 is used in the key.
        TformsKey formsKey = new TformsKey(idioma, detail.getCompany() == null ? 2
                : detail.getCompany(), transaccion, subsistema, version, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tforms fold = (Tforms) Helper.getBean(Tforms.class, formsKey);
        // A new row gets the database timestamp and an empty final value; an existing row only has
        // its XML replaced. In both cases the type is then set.
        if (fold == null) {
            // No existe el formulario; se crea uno nuevo
            fold = new Tforms(formsKey, ApplicationDates.getDBTimestamp(), clob, "");
        } else {
            fold.setFormatoxml(clob);
        }
        fold.setTipoformato(tipoformato);
        Helper.saveOrUpdate(fold);
    }

    /**
     * Decodes the Base64 FRM value with the platform default charset and sends it down one of two
     * paths, depending on whether the text contains a closing jasperReport tag. The TIPOFORMATO
     * field is read for both paths but is used only when saving a form.
     */
    private Detail upForm(Detail detail, Field field) throws Exception {
        String form = field.getStringValue();
        Field fNombre = detail.findFieldByName("NMR");
        String tipoformato = detail.findFieldByName("TIPOFORMATO").getStringValue();
        byte[] bytes = Base64InputStream.decodificar(form);
        String data = new String(bytes);

        if (data.indexOf("</jasperReport>") < 0) {
            saveForm(data, tipoformato, detail);
        } else {
            // Reports are keyed by the NMR field, so an upload without it throws FIT007 before
            // anything is compiled or stored.
            if (fNombre == null) {
                throw new TorravioException("FIT007", "NO SE PUEDE DETERMINAR EL NOMBRE DEL REPORTE", new Object[] {});
            }
            Clob clob = (Clob) BeanManager.convertObject(data, Clob.class);

            TjasperreportsKey reportKey = new TjasperreportsKey(detail.getLanguage(), detail.getCompany(),
                    (String) fNombre.getValue(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Tjasperreports rold = (Tjasperreports) Helper.getBean(Tjasperreports.class, reportKey);
            // Compiling happens before any write, so invalid JRXML throws here and leaves the
            // stored report unchanged.
            byte[] compiled = compile(data);

            SessionFactoryImplementor imp = (SessionFactoryImplementor) Helper.getSession()
                    .getSessionFactory();
            Blob blob;
            // The dialect is matched by exact class name, so only SQLServerDialect itself gets a
            // SerialBlob built from the bytes; any other dialect class, subclasses included, goes
            // through the generic conversion.
            if (imp.getDialect().getClass().getName().compareTo("org.hibernate.dialect.SQLServerDialect") == 0) {
                blob = new SerialBlob(compiled);
            } else {
                blob = (Blob) BeanManager.convertObject(compiled, Blob.class);
            }
            // A new report row is built with the source and compiled bytes; an existing one has
            // both replaced before saving.
            if (rold == null) {
                // No existe el reporte; se crea uno nuevo
                rold = new Tjasperreports(reportKey, ApplicationDates.getDBTimestamp(), blob, clob);
                rold.setFormatoreporte(blob);
            } else {
                rold.setFuentereporte(clob);
                rold.setFormatoreporte(blob);
            }
            Helper.saveOrUpdate(rold);
        }
        // Drops the FRM field, so the returned detail no longer holds the uploaded Base64 payload.
        detail.removeField(field.getName());
        return detail;
    }

}
