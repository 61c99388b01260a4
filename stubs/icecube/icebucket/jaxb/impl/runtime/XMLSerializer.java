package icecube.icebucket.jaxb.impl.runtime;

import com.sun.xml.bind.JAXBObject;

import javax.xml.bind.ValidationEvent;

import org.xml.sax.SAXException;

/**
 * Stand-in for the icebucket JAXB 1 runtime (see README): the writer that XMLSerializable
 * objects write to. Nothing in this project writes XML, so no implementation is needed.
 */
public interface XMLSerializer
{
    void reportError(ValidationEvent event)
        throws SAXException;

    void startElement(String uri, String local)
        throws SAXException;

    void endNamespaceDecls()
        throws SAXException;

    void endAttributes()
        throws SAXException;

    void endElement()
        throws SAXException;

    void text(String text, String fieldName)
        throws SAXException;

    void childAsURIs(JAXBObject child, String fieldName)
        throws SAXException;

    void childAsAttributes(JAXBObject child, String fieldName)
        throws SAXException;

    void childAsBody(JAXBObject child, String fieldName)
        throws SAXException;
}
