package icecube.icebucket.jaxb.impl.runtime;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Stand-in for the icebucket JAXB 1 runtime (see README): the stack of handlers and element
 * attributes that the unmarshallers work on.
 */
public interface UnmarshallingContext
{
    /** Enters an element; its text reaches the handler only when collectText is true. */
    void pushAttributes(Attributes atts, boolean collectText);

    void popAttributes();

    /** Makes the handler current; its parent resumes at nextState when it is popped. */
    void pushContentHandler(UnmarshallingEventHandler handler, int nextState);

    void popContentHandler()
        throws SAXException;

    UnmarshallingEventHandler getCurrentHandler();
}
