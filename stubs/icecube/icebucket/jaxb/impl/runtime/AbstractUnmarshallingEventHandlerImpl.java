/*
 * Carries the event flow of the generated unmarshaller state machines over the handler stack in
 * UnmarshallingContext. The spawn helpers push a child handler with the parent's resume state and
 * forward the triggering event to that child. The revert helpers pop the current handler and
 * replay the same event to the parent.
 */
package icecube.icebucket.jaxb.impl.runtime;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Stand-in for the icebucket JAXB 1 runtime (see README): base of the generated unmarshallers.
 * An event that a subclass does not handle is unexpected and raises a SAXException.
 */
public abstract class AbstractUnmarshallingEventHandlerImpl
    implements UnmarshallingEventHandler
{
    protected final UnmarshallingContext context;

    /** Current state of the generated state machine. */
    public int state;

    /**
     * @param stateTextTypes one character per state of the generated machine; text is
     *                       collected by the element pushed with collectText instead
     */
    public AbstractUnmarshallingEventHandlerImpl(UnmarshallingContext context,
                                                 String stateTextTypes)
    {
        this.context = context;
    }

    public void enterElement(String uri, String local, String qname, Attributes atts)
        throws SAXException
    {
        throw new SAXException("Unexpected element <" + qname + "> in state " + state
                               + " of " + getClass().getName());
    }

    public void leaveElement(String uri, String local, String qname)
        throws SAXException
    {
        throw new SAXException("Unexpected end of element </" + qname + "> in state " + state
                               + " of " + getClass().getName());
    }

    public void enterAttribute(String uri, String local, String qname)
        throws SAXException
    {
        throw new SAXException("Unexpected attribute " + qname);
    }

    public void leaveAttribute(String uri, String local, String qname)
        throws SAXException
    {
        throw new SAXException("Unexpected attribute " + qname);
    }

    public void handleText(String value)
        throws SAXException
    {
        throw new SAXException("Unexpected text \"" + value + "\"");
    }

    public void leaveChild(int nextState)
        throws SAXException
    {
        state = nextState;
    }

    /** Makes handler current, the parent resuming at nextState, and gives it the event. */
    protected void spawnHandlerFromEnterElement(UnmarshallingEventHandler handler, int nextState,
                                                String uri, String local, String qname,
                                                Attributes atts)
        throws SAXException
    {
        context.pushContentHandler(handler, nextState);
        handler.enterElement(uri, local, qname, atts);
    }

    /** Creates an object of the class and lets its unmarshaller take the element. */
    protected Object spawnChildFromEnterElement(Class clazz, int nextState, String uri,
                                                String local, String qname, Attributes atts)
        throws SAXException
    {
        UnmarshallableObject child;
        try {
            child = (UnmarshallableObject) clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new SAXException("Cannot create " + clazz.getName(), e);
        }
        spawnHandlerFromEnterElement(child.createUnmarshaller(context), nextState,
                                     uri, local, qname, atts);
        return child;
    }

    protected void revertToParentFromEnterElement(String uri, String local, String qname,
                                                  Attributes atts)
        throws SAXException
    {
        // Popping first has the parent's leaveChild set its resume state, so the parent handles
        // the replayed event in that state.
        context.popContentHandler();
        context.getCurrentHandler().enterElement(uri, local, qname, atts);
    }

    protected void revertToParentFromLeaveElement(String uri, String local, String qname)
        throws SAXException
    {
        context.popContentHandler();
        context.getCurrentHandler().leaveElement(uri, local, qname);
    }

    protected void revertToParentFromEnterAttribute(String uri, String local, String qname)
        throws SAXException
    {
        context.popContentHandler();
        context.getCurrentHandler().enterAttribute(uri, local, qname);
    }

    protected void revertToParentFromLeaveAttribute(String uri, String local, String qname)
        throws SAXException
    {
        context.popContentHandler();
        context.getCurrentHandler().leaveAttribute(uri, local, qname);
    }

    protected void revertToParentFromText(String value)
        throws SAXException
    {
        context.popContentHandler();
        context.getCurrentHandler().handleText(value);
    }

    protected void handleUnexpectedTextException(String value, RuntimeException e)
        throws SAXException
    {
        throw new SAXException("Unexpected text \"" + value + "\"", e);
    }

    protected void handleParseConversionException(Exception e)
        throws SAXException
    {
        throw new SAXException("Cannot convert value: " + e.getMessage(), e);
    }
}
