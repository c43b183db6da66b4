/*
 * Parses an XML string into a DOM document once, at construction, then serves its root element,
 * XPath matches as a NodeIterator, and an escape helper for building XML by hand. A DOCTYPE
 * declaration in the input makes parsing throw.
 */
package com.torravio.common.helper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;

public class XMLParser {
    private final Document document;

    public XMLParser(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // With this feature on, any input carrying a DOCTYPE fails to parse, so no DTD or entity
        // declarations are read.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        document = factory.newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
    }

    public Element getRoot() {
        return document.getDocumentElement();
    }

    /**
     * Evaluates the XPath over the whole document, then walks every element in document order and
     * accepts only those in the match list, so results come back in document order and matches
     * that are not elements, such as attributes or text, are dropped.
     */
    public NodeIterator findNodeIterator(String path) throws XPathExpressionException {
        NodeList nodeList = (NodeList) XPathFactory.newInstance().newXPath().evaluate(path, document,
                XPathConstants.NODESET);
        List<Node> nodes = new ArrayList<>();
        for (int i = 0; i < nodeList.getLength(); i++) {
            nodes.add(nodeList.item(i));
        }
        return ((DocumentTraversal) document).createNodeIterator(document, NodeFilter.SHOW_ELEMENT,
                node -> nodes.contains(node) ? NodeFilter.FILTER_ACCEPT : NodeFilter.FILTER_SKIP, false);
    }

    public static String escape(String text) {
        // The ampersand is replaced first so the ampersands added by later entities are not
        // escaped again; apostrophes are left as they are, so output suits double-quoted
        // attributes and text. Example: a<"b" becomes a&lt;&quot;b&quot;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
