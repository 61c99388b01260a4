package icecube.icebucket.jaxb.impl.runtime;

import org.xml.sax.SAXException;

/**
 * Stand-in for the icebucket JAXB 1 runtime (see README): an object that can write itself as XML.
 */
public interface XMLSerializable
{
    void serializeBody(XMLSerializer context)
        throws SAXException;

    void serializeAttributes(XMLSerializer context)
        throws SAXException;

    void serializeURIs(XMLSerializer context)
        throws SAXException;
}
