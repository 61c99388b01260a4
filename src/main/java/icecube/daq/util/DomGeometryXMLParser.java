package icecube.daq.util;

import icecube.daq.util.domGeometry.DomGeometry;
import icecube.daq.util.domGeometry.impl.DomGeometryImpl;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallingContextImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads a DOM geometry XML document with the JDK's SAX parser; the generated unmarshallers of
 * <tt>domGeometry.impl</tt> build the objects.
 */
public class DomGeometryXMLParser
{
    /**
     * The geometry read.
     */
    private final DomGeometry domGeometry;

    /**
     * Read the geometry from a stream.
     *
     * @param in geometry XML
     * @throws IllegalArgumentException if the document cannot be read
     */
    public DomGeometryXMLParser(InputStream in)
    {
        domGeometry = parse(new InputSource(in), "stream");
    }

    /**
     * Read the geometry from a file.
     *
     * @param fileName geometry XML file
     * @throws IllegalArgumentException if the file cannot be read
     */
    public DomGeometryXMLParser(String fileName)
    {
        domGeometry = parse(new InputSource(new File(fileName).toURI().toString()), fileName);
    }

    /**
     * Get the geometry read.
     *
     * @return the root of the geometry
     */
    public DomGeometry getDomGeometry()
    {
        return domGeometry;
    }

    private static DomGeometry parse(InputSource source, String name)
    {
        DomGeometryImpl root = new DomGeometryImpl();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            parser.parse(source, new UnmarshallingContextImpl(root));
        } catch (SAXException | IOException | ParserConfigurationException e) {
            throw new IllegalArgumentException("Cannot read DOM geometry from " + name + ": "
                                               + e.getMessage(), e);
        }
        return root;
    }
}
