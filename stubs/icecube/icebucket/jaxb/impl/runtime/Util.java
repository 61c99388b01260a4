package icecube.icebucket.jaxb.impl.runtime;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.helpers.ValidationEventImpl;
import javax.xml.bind.helpers.ValidationEventLocatorImpl;

import org.xml.sax.SAXException;

/**
 * Stand-in for the icebucket JAXB 1 runtime (see README): helpers of the generated classes.
 */
public final class Util
{
    private Util()
    {
    }

    /** Reports a value that could not be printed as an error of the serializer. */
    public static void handlePrintConversionException(Object caller, Exception e,
                                                      XMLSerializer serializer)
        throws SAXException
    {
        if (e instanceof SAXException) {
            throw (SAXException) e;
        }
        serializer.reportError(new ValidationEventImpl(ValidationEvent.ERROR, e.getMessage(),
                                                       new ValidationEventLocatorImpl(caller), e));
    }
}
