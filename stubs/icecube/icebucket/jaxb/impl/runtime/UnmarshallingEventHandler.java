package icecube.icebucket.jaxb.impl.runtime;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Stand-in for the icebucket JAXB 1 runtime (see README): receives the SAX events of the element
 * it unmarshals.
 */
public interface UnmarshallingEventHandler
{
    /** The object this handler fills. */
    Object owner();

    void enterElement(String uri, String local, String qname, Attributes atts)
        throws SAXException;

    void leaveElement(String uri, String local, String qname)
        throws SAXException;

    void enterAttribute(String uri, String local, String qname)
        throws SAXException;

    void leaveAttribute(String uri, String local, String qname)
        throws SAXException;

    void handleText(String value)
        throws SAXException;

    /** A child handler has been popped: resume at the given state. */
    void leaveChild(int nextState)
        throws SAXException;
}
