/*
 * Holds the namespace-aware DOM parsed from one page file and moves markup into and out of it.
 * Pasted markup is parsed inside a wrapper that carries the page root's xmlns declarations, then
 * imported into this document. Single nodes and the whole page are written out through an identity
 * transform that drops the XML declaration: toText produces text, and save writes back to the
 * file.
 */
package com.sun.rave.insync.markup;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.openide.filesystems.FileObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The DOM of one JSP page in XML syntax.
 */
public class MarkupUnit {
    private FileObject fileObject;
    private Document document;

    /** Fails when the page's markup does not parse. */
    public MarkupUnit(FileObject fileObject) throws Exception {
        this.fileObject = fileObject;
        document = builder().parse(fileObject.getFile());
    }

    private static DocumentBuilder builder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness gives elements the namespace URIs and local names that LiveUnit uses
        // to pick bean classes.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder();
    }

    public FileObject getFileObject() {
        return fileObject;
    }

    public Document getDocument() {
        return document;
    }

    /**
     * Parses markup that uses the page's namespace prefixes into a fragment of this DOM.
     */
    public DocumentFragment createDocumentFragment(String markup) throws Exception {
        // If the root declares xmlns:h, the markup <h:commandButton/> is parsed as <fragment
        // xmlns:h="..."><h:commandButton/></fragment>, so its prefix resolves. The wrapper's
        // children become the fragment.
        StringBuffer sb = new StringBuffer("<fragment"); // NOI18N
        NamedNodeMap attributes = document.getDocumentElement().getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr a = (Attr)attributes.item(i);
            if (a.getName().startsWith("xmlns")) // NOI18N
                sb.append(' ').append(a.getName()).append("=\"").append(a.getValue()).append('"'); // NOI18N
        }
        sb.append('>').append(markup).append("</fragment>"); // NOI18N
        Element wrapper = builder().parse(new InputSource(new StringReader(sb.toString()))).getDocumentElement();
        DocumentFragment fragment = document.createDocumentFragment();
        for (Node n = wrapper.getFirstChild(); n != null; n = n.getNextSibling())
            fragment.appendChild(document.importNode(n, true));
        return fragment;
    }

    /** The node as markup text. */
    public static String toText(Node node) {
        StringWriter w = new StringWriter();
        write(node, new StreamResult(w));
        return w.toString();
    }

    /** Writes the DOM back to the page's file. */
    public void save() {
        write(document, new StreamResult(fileObject.getFile()));
    }

    private static void write(Node node, Result result) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); // NOI18N
            t.transform(new DOMSource(node), result);
        } catch (Exception e) {
            // Checked transform failures surface as an unchecked exception, so toText and save
            // declare none.
            throw new IllegalStateException(e.toString());
        }
    }
}
