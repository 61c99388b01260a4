/*
 * Holds the fields of one DomType record and converts it to and from a sequence of XML child
 * elements. The setters and the nested Unmarshaller fill the same protected fields. For the four
 * numeric values, a has_ flag records whether a value was actually supplied. serializeBody writes
 * the children in a fixed order: position, mainBoardId, name, productionId, xCoordinate,
 * yCoordinate, zCoordinate. Unmarshaller accepts them in that same order through a numbered state
 * machine driven by enter, text and leave callbacks, so the two orders must be kept in step for
 * serialized output to read back.
 */
package icecube.daq.util.domGeometry.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.serializer.Util;
import com.sun.xml.bind.validator.SchemaDeserializer;

import icecube.daq.util.domGeometry.DomType;
import icecube.icebucket.jaxb.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallableObject;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallingContext;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallingEventHandler;
import icecube.icebucket.jaxb.impl.runtime.ValidatableObject;
import icecube.icebucket.jaxb.impl.runtime.XMLSerializable;
import icecube.icebucket.jaxb.impl.runtime.XMLSerializer;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implements DomType together with the runtime's marshalling, unmarshalling and validation
 * contracts; getPrimaryInterface reports DomType as the bound interface.
 */
public class DomTypeImpl
    implements DomType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    protected String _ProductionId;
    /**
     * Primitive fields cannot be null, so each has_ flag separates "never set" from a real value
     * of zero; only the setters and the matching eatText methods turn a flag on, and nothing here
     * turns one off.
     */
    protected boolean has_ZCoordinate;
    protected float _ZCoordinate;
    /**
     * Position is the only numeric child treated as required: its flag is checked by all three
     * serialize methods, while the coordinate flags only decide whether their elements are
     * written.
     */
    protected boolean has_Position;
    protected int _Position;
    protected String _Name;
    protected String _MainBoardId;
    protected boolean has_XCoordinate;
    protected float _XCoordinate;
    protected boolean has_YCoordinate;
    protected float _YCoordinate;
    public final static Class version = (icecube.daq.util.domGeometry.impl.JAXBVersion.class);
    /**
     * Grammar shared by all instances, built on the first createRawValidator call and reused by
     * later calls.
     */
    private static Grammar schemaFragment;

    public String getProductionId() {
        return _ProductionId;
    }

    public void setProductionId(String value) {
        _ProductionId = value;
    }

    /**
     * Returns 0.0 when no z coordinate was set; has_ZCoordinate is the only way to tell that apart
     * from a real zero.
     */
    public float getZCoordinate() {
        return _ZCoordinate;
    }

    /**
     * Setting the value also marks it present, so serializeBody will emit zCoordinate even for
     * 0.0.
     */
    public void setZCoordinate(float value) {
        _ZCoordinate = value;
        has_ZCoordinate = true;
    }

    /**
     * Returns 0 until a position is set or read from a document.
     */
    public int getPosition() {
        return _Position;
    }

    public void setPosition(int value) {
        _Position = value;
        has_Position = true;
    }

    /**
     * Returns null until a name is set or read, and serializeBody then omits the element.
     */
    public String getName() {
        return _Name;
    }

    public void setName(String value) {
        _Name = value;
    }

    public String getMainBoardId() {
        return _MainBoardId;
    }

    public void setMainBoardId(String value) {
        _MainBoardId = value;
    }

    public float getXCoordinate() {
        return _XCoordinate;
    }

    public void setXCoordinate(float value) {
        _XCoordinate = value;
        has_XCoordinate = true;
    }

    public float getYCoordinate() {
        return _YCoordinate;
    }

    public void setYCoordinate(float value) {
        _YCoordinate = value;
        has_YCoordinate = true;
    }

    /**
     * Each call returns a new handler bound to this object, so parsed values land in this
     * instance's fields rather than in a new one.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new DomTypeImpl.Unmarshaller(this, context);
    }

    /**
     * Writes only child elements, in the order the Unmarshaller expects them; reordering these
     * blocks without changing its state numbers would produce output this class cannot read back.
     * Every text write is wrapped so a conversion failure goes to handlePrintConversionException
     * instead of escaping.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // A missing position is reported to the serializer; if reportError returns, the element is
        // still written below with whatever _Position holds, which is 0 if it was never set.
        if (!has_Position) {
            context.reportError(Util.createMissingObjectError(((DomTypeImpl) this), "Position"));
        }
        context.startElement("", "position");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // printInt gives the lexical form, so 17 becomes "17"; the second argument names the
            // property for error reports.
            context.text(DatatypeConverter.printInt(_Position), "Position");
        } catch (Exception e) {
            icecube.icebucket.jaxb.impl.runtime.Util.handlePrintConversionException(((DomTypeImpl) this), e, context);
        }
        context.endElement();
        // mainBoardId is written with no presence test, unlike name and productionId below, which
        // appear only when non-null.
        context.startElement("", "mainBoardId");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_MainBoardId, "MainBoardId");
        } catch (Exception e) {
            icecube.icebucket.jaxb.impl.runtime.Util.handlePrintConversionException(((DomTypeImpl) this), e, context);
        }
        context.endElement();
        // Optional string children are left out entirely when null rather than written as empty
        // elements.
        if (_Name!= null) {
            context.startElement("", "name");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_Name, "Name");
            } catch (Exception e) {
                icecube.icebucket.jaxb.impl.runtime.Util.handlePrintConversionException(((DomTypeImpl) this), e, context);
            }
            context.endElement();
        }
        if (_ProductionId!= null) {
            context.startElement("", "productionId");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_ProductionId, "ProductionId");
            } catch (Exception e) {
                icecube.icebucket.jaxb.impl.runtime.Util.handlePrintConversionException(((DomTypeImpl) this), e, context);
            }
            context.endElement();
        }
        // The coordinate children depend on their has_ flags, not on the value, so a set
        // coordinate of 0.0 is still written and an unset one is omitted.
        if (has_XCoordinate) {
            context.startElement("", "xCoordinate");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(DatatypeConverter.printFloat(_XCoordinate), "XCoordinate");
            } catch (Exception e) {
                icecube.icebucket.jaxb.impl.runtime.Util.handlePrintConversionException(((DomTypeImpl) this), e, context);
            }
            context.endElement();
        }
        if (has_YCoordinate) {
            context.startElement("", "yCoordinate");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(DatatypeConverter.printFloat(_YCoordinate), "YCoordinate");
            } catch (Exception e) {
                icecube.icebucket.jaxb.impl.runtime.Util.handlePrintConversionException(((DomTypeImpl) this), e, context);
            }
            context.endElement();
        }
        if (has_ZCoordinate) {
            context.startElement("", "zCoordinate");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(DatatypeConverter.printFloat(_ZCoordinate), "ZCoordinate");
            } catch (Exception e) {
                icecube.icebucket.jaxb.impl.runtime.Util.handlePrintConversionException(((DomTypeImpl) this), e, context);
            }
            context.endElement();
        }
    }

    /**
     * No attributes are written for this element; the repeated Position check means the
     * missing-value error can also surface during this phase.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        if (!has_Position) {
            context.reportError(Util.createMissingObjectError(((DomTypeImpl) this), "Position"));
        }
    }

    /**
     * Declares no namespace URIs, since every child uses the empty namespace; only the Position
     * check runs.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        if (!has_Position) {
            context.reportError(Util.createMissingObjectError(((DomTypeImpl) this), "Position"));
        }
    }

    public Class getPrimaryInterface() {
        return (icecube.daq.util.domGeometry.DomType.class);
    }

    /**
     * Each call wraps the cached grammar in a fresh REDocumentDeclaration, so callers do not share
     * a validator instance.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    private static final Class PRIMARY_INTERFACE_CLASS() {
        return (icecube.daq.util.domGeometry.DomType.class);
    }

    /**
     * Rebuilds a DomTypeImpl from parser callbacks using an integer state. For each child the
     * states form a triple: N waits for the start tag, N+1 for its text, and N+2 for its end tag,
     * after which control moves to the next child's N. Position uses 0 to 2, mainBoardId 3 to 5,
     * name 6 to 8, productionId 9 to 11, xCoordinate 12 to 14, yCoordinate 15 to 17, and
     * zCoordinate 18 to 20. State 21 means every child has been handled and events belong to the
     * parent.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * The target object; every eatText method writes straight into its fields.
         */
        private final DomTypeImpl domType;

        /**
         * Lets a caller resume at a chosen state; the delegated constructor runs first, so
         * startState overwrites whatever state it left.
         */
        protected Unmarshaller(DomTypeImpl domType, UnmarshallingContext context, int startState) {
            this(domType, context);
            state = startState;
        }

        public Unmarshaller(DomTypeImpl domType, UnmarshallingContext context) {
            super(context, "----------------------");
            this.domType = domType;
        }

        /**
         * Exposes the object being filled to the runtime.
         */
        public Object owner() {
            return domType;
        }

        /**
         * Accepts a start tag only if it is the child expected at the current state and has an
         * empty namespace. A match pushes the tag's attributes onto the context and moves into
         * that child's text-waiting state.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // optional elements that are absent advance the state and retry
            while (true) {
                switch (state) {
                    // position and mainBoardId are required, so in states 0 and 3 an unexpected
                    // tag is not skipped but falls through to the base class handler.
                    case  0:
                        if (("position" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return ;
                        }
                        break;
                    case  3:
                        if (("mainBoardId" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return ;
                        }
                        break;
                    // Worked case: in state 6 a start tag "xCoordinate" fails the name test and
                    // moves to 9, fails productionId and moves to 12, then matches. It pushes
                    // attributes and ends in state 13, leaving name and productionId unset.
                    case  6:
                        if (("name" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 7;
                            return ;
                        }
                        state = 9;
                        continue;
                    case  9:
                        if (("productionId" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 10;
                            return ;
                        }
                        state = 12;
                        continue;
                    case  12:
                        if (("xCoordinate" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 13;
                            return ;
                        }
                        state = 15;
                        continue;
                    case  15:
                        if (("yCoordinate" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 16;
                            return ;
                        }
                        state = 18;
                        continue;
                    case  18:
                        if (("zCoordinate" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 19;
                            return ;
                        }
                        state = 21;
                        continue;
                    // All children are done, so this tag belongs to the enclosing content and the
                    // event is handed back to the parent handler.
                    case  21:
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    default:
                        break;
                }
                // Reached for a required child that did not match, or for a state that cannot take
                // a start tag, such as a text-waiting state; the base class decides how to report
                // it.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Closes the current child when its end tag arrives in that child's N+2 state, popping the
         * attributes pushed by enterElement so pushes and pops stay paired.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  2:
                        if (("position" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  5:
                        if (("mainBoardId" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    // An end tag while waiting for an optional child means the enclosing element
                    // is closing, so the state skips through 9, 12, 15 and 18 to 21 and the event
                    // goes to the parent. For example, the parent's end tag in state 6 leaves
                    // name, productionId and all coordinates unset.
                    case  6:
                        state = 9;
                        continue;
                    case  8:
                        if (("name" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  9:
                        state = 12;
                        continue;
                    case  11:
                        if (("productionId" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 12;
                            return ;
                        }
                        break;
                    case  12:
                        state = 15;
                        continue;
                    case  14:
                        if (("xCoordinate" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 15;
                            return ;
                        }
                        break;
                    case  15:
                        state = 18;
                        continue;
                    case  17:
                        if (("yCoordinate" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 18;
                            return ;
                        }
                        break;
                    case  18:
                        state = 21;
                        continue;
                    case  20:
                        if (("zCoordinate" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 21;
                            return ;
                        }
                        break;
                    case  21:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                // Unmatched end tags go to the base class, including one in state 3 where
                // mainBoardId has not appeared yet.
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Attributes are not part of this content. In an optional-child state the handler skips
         * forward to 21 and passes the attribute to the parent; in any other state the base class
         * handles it.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  6:
                        state = 9;
                        continue;
                    case  9:
                        state = 12;
                        continue;
                    case  12:
                        state = 15;
                        continue;
                    case  15:
                        state = 18;
                        continue;
                    case  18:
                        state = 21;
                        continue;
                    case  21:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        super.enterAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        /**
         * Mirrors enterAttribute for the end of an attribute, skipping optional states the same
         * way.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  6:
                        state = 9;
                        continue;
                    case  9:
                        state = 12;
                        continue;
                    case  12:
                        state = 15;
                        continue;
                    case  15:
                        state = 18;
                        continue;
                    case  18:
                        state = 21;
                        continue;
                    case  21:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        super.leaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        /**
         * Routes character data to the eatText method for the child whose text is expected, then
         * advances to that child's end-tag state. The eatText numbers do not follow document
         * order: eatText5 handles position and eatText1 handles xCoordinate.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                while (true) {
                    switch (state) {
                        case  1:
                            eatText5(value);
                            state = 2;
                            return ;
                        case  4:
                            eatText2(value);
                            state = 5;
                            return ;
                        // Text seen while waiting for an optional child is treated as following
                        // this element's content, so the state runs on to 21 and the text goes to
                        // the parent.
                        case  6:
                            state = 9;
                            continue;
                        case  7:
                            eatText4(value);
                            state = 8;
                            return ;
                        case  9:
                            state = 12;
                            continue;
                        case  10:
                            eatText7(value);
                            state = 11;
                            return ;
                        case  12:
                            state = 15;
                            continue;
                        case  13:
                            eatText1(value);
                            state = 14;
                            return ;
                        case  15:
                            state = 18;
                            continue;
                        case  16:
                            eatText6(value);
                            state = 17;
                            return ;
                        case  18:
                            state = 21;
                            continue;
                        case  19:
                            eatText3(value);
                            state = 20;
                            return ;
                        case  21:
                            revertToParentFromText(value);
                            return ;
                        // In states that expect a tag, such as 0 or 2, text is dropped without any
                        // report.
                        default:
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                // A RuntimeException during dispatch is passed to handleUnexpectedTextException
                // together with the offending text instead of propagating from this method.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Collapses whitespace before parsing, so "  1.5\n" becomes "1.5" and yields 1.5f. The
         * flag is set only after parseFloat succeeds, so text such as "abc" leaves has_XCoordinate
         * false and goes to handleParseConversionException.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                this.domType._XCoordinate = DatatypeConverter.parseFloat(WhiteSpaceProcessor.collapse(value));
                this.domType.has_XCoordinate = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the text exactly as received, without whitespace collapsing, so surrounding
         * spaces in the document are kept.
         */
        private void eatText2(String value)
            throws SAXException
        {
            try {
                this.domType._MainBoardId = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Handles zCoordinate the same way as eatText1: collapsed, parsed as a float, and flagged
         * only on success.
         */
        private void eatText3(String value)
            throws SAXException
        {
            try {
                this.domType._ZCoordinate = DatatypeConverter.parseFloat(WhiteSpaceProcessor.collapse(value));
                this.domType.has_ZCoordinate = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the name text verbatim, whitespace included.
         */
        private void eatText4(String value)
            throws SAXException
        {
            try {
                this.domType._Name = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Parses the position as an int after collapsing whitespace, so " 42 " gives 42. Text that
         * is not numeric or is outside int range fails in parseInt, which leaves has_Position
         * false, and serialization will later report position as missing.
         */
        private void eatText5(String value)
            throws SAXException
        {
            try {
                this.domType._Position = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                this.domType.has_Position = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Parses yCoordinate like eatText1, setting has_YCoordinate only after a successful parse.
         */
        private void eatText6(String value)
            throws SAXException
        {
            try {
                this.domType._YCoordinate = DatatypeConverter.parseFloat(WhiteSpaceProcessor.collapse(value));
                this.domType.has_YCoordinate = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores productionId verbatim; like the other string children, it is not trimmed.
         */
        private void eatText7(String value)
            throws SAXException
        {
            try {
                this.domType._ProductionId = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
