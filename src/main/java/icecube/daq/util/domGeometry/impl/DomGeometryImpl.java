/*
 * Reads the root element of a DOM geometry document into this object with a small state machine.
 * State 0 waits for the domGeometry element and moves to 1. In state 1 each string element hands
 * parsing to a content unmarshaller, which then resumes this handler in state 2. Leaving
 * domGeometry in state 2 ends it in state 3. Events that fit no state go to the superclass
 * handler.
 */
package icecube.daq.util.domGeometry.impl;

import icecube.daq.util.domGeometry.DomGeometry;
import icecube.icebucket.jaxb.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallingContext;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallingEventHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The root element <tt>domGeometry</tt>, whose content is a {@link DomGeometryTypeImpl}.
 */
public class DomGeometryImpl
    extends DomGeometryTypeImpl
    implements DomGeometry
{

    /**
     * The handler is an inner instance, so everything it parses fills this same object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new DomGeometryImpl.Unmarshaller(context);
    }

    public Class getPrimaryInterface() {
        return DomGeometry.class;
    }

    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        public Object owner() {
            return DomGeometryImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch (state) {
                case  0 :
                    if (("domGeometry" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    if (("string" == ___local)&&("" == ___uri)) {
                        // The content unmarshaller gets this root as its owner, so the strings
                        // land in this object's list; state 2 is where this handler resumes.
                        spawnHandlerFromEnterElement(new DomGeometryTypeImpl.Unmarshaller(DomGeometryImpl.this, context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            if ((2 == state)&&("domGeometry" == ___local)&&("" == ___uri)) {
                // Balances the attributes pushed when domGeometry was entered in state 0.
                context.popAttributes();
                state = 3;
                return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

    }

}
