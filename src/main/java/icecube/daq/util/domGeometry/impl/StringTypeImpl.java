/*
 * Maps an XML string element to Java and back: one required integer in a number element, followed
 * by a list of dom elements whose contents are DomTypeImpl objects. Serialization writes number
 * first, then each dom entry in list order. Unmarshalling runs a numbered state machine over
 * SAX-style events, filling _Number and _Dom on the enclosing instance. has_Number links the two
 * directions: setNumber or a successful parse sets it, and every serialize method checks it.
 */
package icecube.daq.util.domGeometry.impl;

public class StringTypeImpl implements icecube.daq.util.domGeometry.StringType, com.sun.xml.bind.JAXBObject, icecube.icebucket.jaxb.impl.runtime.UnmarshallableObject, icecube.icebucket.jaxb.impl.runtime.XMLSerializable, icecube.icebucket.jaxb.impl.runtime.ValidatableObject
{

    protected int _Number;
    /**
     * Becomes true only through setNumber or a successful parse, so serialization can tell an
     * unset number from a real 0.
     */
    protected boolean has_Number;
    /**
     * getDom returns this same list, and the unmarshaller adds DomTypeImpl entries to it;
     * serializeBody casts every entry to JAXBObject.
     */
    protected com.sun.xml.bind.util.ListImpl _Dom = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
    public final static java.lang.Class version = (icecube.daq.util.domGeometry.impl.JAXBVersion.class);

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (icecube.daq.util.domGeometry.StringType.class);
    }

    public int getNumber() {
        return _Number;
    }

    public void setNumber(int value) {
        _Number = value;
        has_Number = true;
    }

    /**
     * Returns the live list rather than a copy, so caller edits change what serializeBody writes.
     */
    public java.util.List getDom() {
        return _Dom;
    }

    public icecube.icebucket.jaxb.impl.runtime.UnmarshallingEventHandler createUnmarshaller(icecube.icebucket.jaxb.impl.runtime.UnmarshallingContext context) {
        return new icecube.daq.util.domGeometry.impl.StringTypeImpl.Unmarshaller(context);
    }

    public void serializeBody(icecube.icebucket.jaxb.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        if (has_Number) {
        } else {
            // Reports the error and carries on, so the default 0 is still written as the number.
            context.reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(this, "Number"));
        }
        int idx2 = 0;
        int len2 = _Dom.size();
        context.startElement("", "number");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // printInt formats the int as decimal text; a conversion failure goes to the shared
            // handler rather than aborting the element.
            context.text(javax.xml.bind.DatatypeConverter.printInt(_Number), "Number");
        } catch (java.lang.Exception e) {
            icecube.icebucket.jaxb.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        // For each entry, URIs, attributes and body are sent in that order, one per phase of the
        // serializer.
        for (; idx2!= len2 ; ) {
            context.startElement("", "dom");
            // idx_3 and idx_4 are throwaway copies, so all three calls read the same entry and
            // only the body call advances idx2.
            int idx_3 = idx2;
            context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Dom.get(idx_3++)), "Dom");
            context.endNamespaceDecls();
            int idx_4 = idx2;
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Dom.get(idx_4++)), "Dom");
            context.endAttributes();
            context.childAsBody(((com.sun.xml.bind.JAXBObject) _Dom.get(idx2++)), "Dom");
            context.endElement();
        }
    }

    public void serializeAttributes(icecube.icebucket.jaxb.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        if (has_Number) {
        } else {
            // The same missing-number check as serializeBody; nothing is written in this phase.
            context.reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(this, "Number"));
        }
        int idx2 = 0;
        int len2 = _Dom.size();
        for (; idx2!= len2 ; ) {
            idx2 += 1;
        }
    }

    public void serializeURIs(icecube.icebucket.jaxb.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        if (has_Number) {
        } else {
            context.reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(this, "Number"));
        }
        int idx2 = 0;
        int len2 = _Dom.size();
        for (; idx2!= len2 ; ) {
            idx2 += 1;
        }
    }

    public java.lang.Class getPrimaryInterface() {
        return (icecube.daq.util.domGeometry.StringType.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is built on first use and cached in a static field, so every instance shares
        // it.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((
                ""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    private static com.sun.msv.grammar.Grammar schemaFragment;

    public class Unmarshaller
        extends icecube.icebucket.jaxb.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {

        public java.lang.Object owner() {
            return StringTypeImpl.this;
        }


        public Unmarshaller(icecube.icebucket.jaxb.impl.runtime.UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Starts the handler in a given state instead of 0, so parsing can resume partway through
         * the element.
         */
        protected Unmarshaller(icecube.icebucket.jaxb.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes attrs)
            throws org.xml.sax.SAXException
        {
            // Element names are compared by reference with ==, so callers must pass interned
            // strings. The states are: 0 wants number, 1 its text, 2 its end tag, 3 the first dom,
            // 4 position inside dom, 5 the end of dom, 6 another dom or the end of this string.
            switch (state) {
                case  0 :
                    if (("number" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(attrs, true);
                        state = 1;
                        return ;
                    }
                    break;
                // State 3 accepts only dom, so at least one dom must follow number before this
                // string can end.
                case  3 :
                    if (("dom" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(attrs, false);
                        state = 4;
                        return ;
                    }
                    break;
                case  4 :
                    if (("position" == ___local)&&("" == ___uri)) {
                        // position belongs to the dom's content: a DomTypeImpl child takes over
                        // the events and hands control back in state 5 once its content ends.
                        _Dom.add(((icecube.daq.util.domGeometry.impl.DomTypeImpl) spawnChildFromEnterElement((icecube.daq.util.domGeometry.impl.DomTypeImpl.class),5, ___uri, ___local, ___qname, attrs)));
                        return ;
                    }
                    break;
                case  6 :
                    if (("dom" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(attrs, false);
                        state = 4;
                        return ;
                    }
                    // Anything other than another dom ends this element; the event is passed to
                    // the parent handler to process.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, attrs);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  2 :
                    // Closing number moves to state 3, where the first dom is required.
                    if (("number" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  5 :
                    if (("dom" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 6;
                        return ;
                    }
                    break;
                case  6 :
                    // In state 6 a closing tag belongs to the parent, which takes over from here.
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  6 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  6 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                switch (state) {
                    case  1 :
                        // The state moves to 2 even if parsing fails, so the closing number tag is
                        // still matched.
                        eatText1(value);
                        state = 2;
                        return ;
                    case  6 :
                        revertToParentFromText(value);
                        return ;
                }
                // Text in any other state is ignored, for example whitespace between elements.
                return ;
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
                return ;
            }
        }

        private void eatText1(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Whitespace is collapsed before parsing, so " 42\n" yields 42.
                _Number = javax.xml.bind.DatatypeConverter.parseInt(com.sun.xml.bind.WhiteSpaceProcessor.collapse(value));
                has_Number = true;
                return ;
            } catch (java.lang.Exception e) {
                // On a bad value such as "4x", the error goes to the handler and has_Number is
                // left unchanged.
                handleParseConversionException(e);
                return ;
            }
        }

    }
}
