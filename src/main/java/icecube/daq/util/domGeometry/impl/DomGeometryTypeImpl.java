/*
 * Converts a list of string entries to and from XML. The nested Unmarshaller is a state machine
 * fed by SAX events: for each string element whose content opens with a number element, it adds a
 * StringTypeImpl child to the shared _String list, then either loops for another string or hands
 * control back to its parent. serializeBody writes each list item back out inside its own string
 * element. createRawValidator builds one static grammar on first use and wraps it in a new
 * declaration on every call.
 */
package icecube.daq.util.domGeometry.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import icecube.daq.util.domGeometry.DomGeometryType;
import icecube.icebucket.jaxb.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallableObject;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallingContext;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallingEventHandler;
import icecube.icebucket.jaxb.impl.runtime.ValidatableObject;
import icecube.icebucket.jaxb.impl.runtime.XMLSerializable;
import icecube.icebucket.jaxb.impl.runtime.XMLSerializer;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implements the public DomGeometryType interface plus the runtime hooks for unmarshalling,
 * serializing and validating this element.
 */
public  class DomGeometryTypeImpl
    implements DomGeometryType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Holds one StringTypeImpl for each string element read; both unmarshalling and serializeBody
     * use this list.
     */
    protected ListImpl _String = new ListImpl(new ArrayList());
    public final static java.lang.Class version = (icecube.daq.util.domGeometry.impl.JAXBVersion.class);
    /**
     * Static and built lazily, so every instance shares one grammar once it has been deserialized.
     */
    private static Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return icecube.daq.util.domGeometry.DomGeometryType.class;
    }

    /**
     * Returns the live list itself, so callers' additions and removals change what serializeBody
     * later writes.
     */
    public List getString() {
        return _String;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new DomGeometryTypeImpl.Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        {
            final int len = _String.size();
            // the index advances once per element, in the childAsBody call
            for (int i = 0; i!= len; ) {
                context.startElement("", "string");
                // idx is reset to i before each pass so the URI and attribute passes read the same
                // element that childAsBody then consumes.
                int idx = i;
                context.childAsURIs(((JAXBObject) _String.get(idx++)), "String");
                context.endNamespaceDecls();
                idx = i;
                context.childAsAttributes(((JAXBObject) _String.get(idx++)), "String");
                context.endAttributes();
                context.childAsBody(((JAXBObject) _String.get(i++)), "String");
                context.endElement();
            }
        }
    }

    /**
     * The loop body is empty, so no attributes are emitted for the list items, whatever its
     * length.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        {
            final int len = _String.size();
            for (int i = 0; i!= len; ++i) {
            }
        }
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        {
            final int len = _String.size();
            for (int i = 0; i!= len; ++i) {
            }
        }
    }

    public Class getPrimaryInterface() {
        return icecube.daq.util.domGeometry.DomGeometryType.class;
    }

    /**
     * The null check is not synchronized, so concurrent first calls may each deserialize the
     * grammar, and the last assignment wins.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * States: 0 waits for the first string, 1 is inside a string, 2 is the state the spawned child
     * resumes in, and 3 is after a closed string.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(DomGeometryTypeImpl owner, UnmarshallingContext context) {
            super(context, "----");
            this.outer = owner;
        }

        /**
         * Lets a caller resume the machine from a given state rather than from the default one.
         */
        protected Unmarshaller(DomGeometryTypeImpl owner, UnmarshallingContext context, int startState) {
            this(owner, context);
            state = startState;
        }

        public Object owner() {
            return outer;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        // Attributes of string are pushed so they stay available to the child; the
                        // matching pop happens in leaveElement.
                        if ((("string" == ___local)&&("" == ___uri))) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        break;
                    case  1 :
                        if ((("number" == ___local)&&("" == ___uri))) {
                            // The child handler takes over from the number element and returns
                            // control here in state 2; the new child is appended as soon as it is
                            // spawned.
                            outer._String.add(((StringTypeImpl) spawnChildFromEnterElement((icecube.daq.util.domGeometry.impl.StringTypeImpl.class), 2, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        break;
                    // After a closed string, another string restarts the loop at state 1, so a
                    // document with three string elements yields three list entries.
                    case  3 :
                        if ((("string" == ___local)&&("" == ___uri))) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        // Any other element ends this list and is replayed to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                break;
            }
            // Events that match no case reach the base class, which handles them as unexpected.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  2 :
                        // Closing string pops the attributes pushed on entry and moves to state 3.
                        if ((("string" == ___local)&&("" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    // An end tag in state 3 belongs to the enclosing element, so it is handed back
                    // to the parent.
                    case  3 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Attributes are only valid in state 3, where they too pass to the parent.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  3 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  3 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                while (true) {
                    switch (state) {
                        case  3 :
                            revertToParentFromText(value);
                            return ;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                // A RuntimeException during text handling is passed to the base handler instead of
                // escaping from the SAX callback.
                handleUnexpectedTextException(value, e);
            }
        }
        /**
         * The object being filled; owner() exposes it to the runtime.
         */
        private final DomGeometryTypeImpl outer;

    }

}
