package icecube.icebucket.jaxb.impl.runtime;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the icebucket JAXB 1 runtime (see README): feeds the SAX events of a document to
 * a stack of unmarshallers, starting with the root object's. Names are interned, since the
 * generated code compares them with ==. Text is handed on only inside elements pushed with
 * collectText; whitespace between elements is dropped.
 */
public class UnmarshallingContextImpl
    extends DefaultHandler
    implements UnmarshallingContext
{
    private final List handlers = new ArrayList();
    private final List nextStates = new ArrayList();
    private final List collectText = new ArrayList();
    private final StringBuilder text = new StringBuilder();

    public UnmarshallingContextImpl(UnmarshallableObject root)
    {
        pushContentHandler(root.createUnmarshaller(this), -1);
    }

    public void pushAttributes(Attributes atts, boolean collect)
    {
        collectText.add(Boolean.valueOf(collect));
    }

    public void popAttributes()
    {
        collectText.remove(collectText.size() - 1);
    }

    public void pushContentHandler(UnmarshallingEventHandler handler, int nextState)
    {
        handlers.add(handler);
        nextStates.add(Integer.valueOf(nextState));
    }

    public void popContentHandler()
        throws SAXException
    {
        handlers.remove(handlers.size() - 1);
        int nextState = ((Integer) nextStates.remove(nextStates.size() - 1)).intValue();
        if (handlers.isEmpty()) {
            throw new SAXException("Unexpected content after the root element");
        }
        getCurrentHandler().leaveChild(nextState);
    }

    public UnmarshallingEventHandler getCurrentHandler()
    {
        return (UnmarshallingEventHandler) handlers.get(handlers.size() - 1);
    }

    /** Hands collected text on; at an element start, text of only whitespace is dropped. */
    private void processText(boolean ignorable)
        throws SAXException
    {
        boolean collect = !collectText.isEmpty()
            && ((Boolean) collectText.get(collectText.size() - 1)).booleanValue();
        if (collect && !(ignorable && text.toString().trim().isEmpty())) {
            getCurrentHandler().handleText(text.toString());
        }
        text.setLength(0);
    }

    public void startElement(String uri, String local, String qname, Attributes atts)
        throws SAXException
    {
        processText(true);
        getCurrentHandler().enterElement(uri.intern(), local.intern(), qname.intern(), atts);
    }

    public void endElement(String uri, String local, String qname)
        throws SAXException
    {
        processText(false);
        getCurrentHandler().leaveElement(uri.intern(), local.intern(), qname.intern());
    }

    public void characters(char[] ch, int start, int length)
    {
        text.append(ch, start, length);
    }
}
