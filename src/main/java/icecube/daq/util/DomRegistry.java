package icecube.daq.util;

import icecube.daq.util.domGeometry.DomGeometry;
import icecube.daq.util.domGeometry.DomType;
import icecube.daq.util.domGeometry.StringType;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A singleton holding the descriptions of the DOMs in the dom geometry.
 * <br>
 * The geometry is read from the default geometry resource. It is also
 * possible to read it from a different file.<br>
 *
 * <p>DOM ids are the main board ids, stored in lower case.</p>
 */

public final class DomRegistry
{
    /**
     * Logger
     */
    private static final Log log = LogFactory.getLog(DomRegistry.class);
    
    /**
     * The name of the default geometry resource.
     */
    private static final String DEFAULT_GEOMETRY  = "/default-dom-geometry.xml";
    
    /**
     * The singleton instance.
     */
    private static DomRegistry registry;

    /**
     * A hierarchical description of the configuration tree of the DOMs.
     */
    private static DomGeometry geometry;

    /**
     * Map to get name from mbid.
     */
    private Map nameByDomId;
    
    /**
     * Map to get string from mbid.
     */
    private Map stringByDomId;
    
    /**
     * Map to get position from mbid.
     */
    private Map positionByDomId;
    
    /**
     * Map to get dom index from mbid.
     */
    private Map domIndexByDomId;
    
    /**
     * Map to get mbid from string/position.
     */
    private Map domsByString;
    
    /**
     * Map for getting xpos.
     */
    private Map xPosByDomId;
    
    /**
     * Map for getting ypos.
     */
    private Map yPosByDomId;
    
    /**
     * Map for getting zpos.
     */
    private Map zPosByDomId;

    /**
     * Keep track of number of DOMs.
     */
    private int numberOfDoms;
    
    // Constructors /////////////////////////////////////////////////////////////

    /**
     * Create the DOM registry.
     */
    private DomRegistry()
    {
        // find the default geometry
        URL resURL = this.getClass().getResource(DEFAULT_GEOMETRY);
        // The resource is looked up relative to the classpath root because the name starts with a
        // slash.
        InputStream resIn = null;
        try {
            resIn = resURL.openStream();
        } catch(IOException ioe) {
            log.error("Error opening default dom geometry");
        }

        DomGeometryXMLParser parser = new DomGeometryXMLParser(resIn);
        // geometry is static, so building any registry replaces the geometry shared by all
        // instances.
        geometry = parser.getDomGeometry();
        // makeMaps reads geometry, so it must run after geometry is assigned.
        makeMaps();
    }

    /**
     * Create the DOM registry.
     */
    private DomRegistry(String filename)
    {
        DomGeometryXMLParser parser = new DomGeometryXMLParser(filename);
        // The file-based geometry also replaces the static geometry before the maps are built from
        // it.
        geometry = parser.getDomGeometry();
        makeMaps();
    }

    /**
     * Get the singleton instance.
     *
     * @return singleton.
     */
    public static DomRegistry getInstance()
    {
        // The default geometry is loaded only on the first call, and only if initialize has not
        // already set a registry.
        if(null == registry) {
            registry = new DomRegistry();
        }
        return registry;
    }

    /**
     * Initialize the registry from a geometry file.
     *
     * @param filename geometry filename
     */
    public static void initialize(String filename)
    {
        // This replaces any existing registry, including one built from the default geometry.
        // Callers that kept the old instance still see its maps.
        registry = new DomRegistry(filename);
    }

    // Private Methods //////////////////////////////////////////////////////////

    /**
     * Create various maps.
     */
    private void makeMaps()
    {
        //clear the maps
        nameByDomId = new HashMap();
        // Every map is recreated, so a rebuild never mixes entries from an earlier geometry.
        stringByDomId = new HashMap();
        positionByDomId = new HashMap();
        domIndexByDomId = new HashMap();
        domsByString = new HashMap();
        xPosByDomId = new HashMap();
        yPosByDomId = new HashMap();
        zPosByDomId = new HashMap();

        // The counter is incremented before it is stored, so DOM indexes start at 1.
        numberOfDoms = 0;

        //loop over all strings to fill the maps
        List strings = geometry.getString();
        Iterator stringIter = strings.iterator();
        while (stringIter.hasNext()) {
            StringType string = (StringType) stringIter.next();
            int stringNumber = string.getNumber();
            // This maps position to DOM id for this string only. It is stored under the string
            // number after all of the string's DOMs are added.
            Map domByPosition = new HashMap();

            //loop over all DOMs on the string
            List doms = string.getDom();
            Iterator domIter = doms.iterator();
            while (domIter.hasNext()) {
                DomType dom = (DomType) domIter.next();
                numberOfDoms++;
                int positionNumber = dom.getPosition();
                // Ids are stored lower-cased, and every lookup lower-cases its argument, so
                // callers may pass ids in any case.
                String domId = dom.getMainBoardId().toLowerCase();
                String name = dom.getName();
                float xPos = dom.getXCoordinate();
                float yPos = dom.getYCoordinate();
                float zPos = dom.getZCoordinate();

                // A repeated position or id overwrites the earlier entry, but numberOfDoms still
                // counts both DOMs.
                domByPosition.put(new Integer(positionNumber), domId);
                nameByDomId.put(domId, name);
                stringByDomId.put(domId, new Integer(stringNumber));
                positionByDomId.put(domId, new Integer(positionNumber));
                // The index runs across all strings in file order. For example, if the first
                // string holds 60 DOMs, the first DOM of the second string gets index 61.
                domIndexByDomId.put(domId, new Integer(numberOfDoms));
                xPosByDomId.put(domId, new Float(xPos));
                yPosByDomId.put(domId, new Float(yPos));
                zPosByDomId.put(domId, new Float(zPos));
            }

            // A repeated string number replaces the earlier string's position map.
            domsByString.put(new Integer(stringNumber), domByPosition);
        }
    }


    // Public Methods ///////////////////////////////////////////////////////////

    /**
     * Get the string number by mainboard id.
     *
     * @param domId dom identifier.
     * @return string number (-1 indicates error)
     */
    public int getString(String domId)
    {
        // domId must not be null, because toLowerCase on null throws NullPointerException. An
        // unknown id gives -1.
        if(stringByDomId.containsKey(domId.toLowerCase())) {
            return ((Integer) stringByDomId.get(domId.toLowerCase())).intValue();
        }
        return -1;
    }


    /**
     * Get the position number on the string
     *
     * @param domId dom identifier.
     * @return position number (-1 indicates error)
     */
    public int getPosition(String domId)
    {
        if(positionByDomId.containsKey(domId.toLowerCase())) {
            return ((Integer) positionByDomId.get(domId.toLowerCase())).intValue();
        }
        return -1;
    }

    /**
     * Get the xPos value.
     *
     * @param domId dom identifier.
     * @return the xPos value
     */
    public double getXPosition(String domId)
    {
        if(xPosByDomId.containsKey(domId.toLowerCase())) {
            // The value is stored as a Float and widened to double on return. An unknown id gives
            // NaN.
            return ((Float) xPosByDomId.get(domId.toLowerCase())).floatValue();
        }
        else return Double.NaN;
    }

    /**
     * Get the yPos value.
     *
     * @param domId dom identifier.
     * @return the yPos value
     */
    public double getYPosition(String domId)
    {
        if(yPosByDomId.containsKey(domId.toLowerCase())) {
            return ((Float) yPosByDomId.get(domId.toLowerCase())).floatValue();
        }
        else return Double.NaN;
    }

    /**
     * Get the zPos value.
     *
     * @param domId dom identifier.
     * @return the zPos value
     */
    public double getZPosition(String domId)
    {
        if(zPosByDomId.containsKey(domId.toLowerCase())) {
            return ((Float) zPosByDomId.get(domId.toLowerCase())).floatValue();
        }
        else return Double.NaN;
    }


    /**
     * Get the DOM index.  Indexes start from 1!
     *
     * @param domId dom identifier.
     * @return dom index.
     */
    public int getDomIndex(String domId)
    {
        if(domIndexByDomId.containsKey(domId.toLowerCase())) {
            return ((Integer)domIndexByDomId.get(domId.toLowerCase())).intValue();
        }
        else return -1;
    }

    /**
     * Get the number of DOMs.
     *
     * @return number of DOMs in the geometry tree.
     */
    public int getNumberOfDoms()
    {
        return numberOfDoms;
    }

    /**
     * Get the name of the DOM.
     *
     * @param domId dom identifier.
     * @return the name
     */
    public String getName(String domId)
    {
        if(nameByDomId.containsKey(domId.toLowerCase())) {
            return (String) nameByDomId.get((domId.toLowerCase()));
        }
        else return null;
    }

    /**
     * Get the dom id at a specific string + position.
     *
     * @param string string number.
     * @param position position on the string
     * @return dom identifier.
     */
    public String getDomAtPosition(int string, int position)
    {
        // This returns null when either the string or the position on that string is absent.
        if(domsByString.containsKey(new Integer(string))) {
            Map domByPosition = (Map)domsByString.get(new Integer(string));
            if(domByPosition.containsKey(new Integer(position))) {
                return (String) domByPosition.get(new Integer(position));
            }
            else return null;
        }
        else return null;
    }

    /**
     * Is the DOM at an in-ice position (1-60)?
     */
    public boolean isInice(String domId)
    {
        int pos = getPosition(domId);
        // Unknown DOMs get -1 from getPosition, so they count as neither in-ice nor icetop.
        if(pos>0 && pos<=60) return true;
        return false;
    }

    /**
     * Is the DOM at an icetop position (61-64)?
     */
    public boolean isIcetop(String domId)
    {
        int pos = getPosition(domId);
        // Positions 61 to 64 are icetop, and anything above 64 counts as neither.
        if(pos>60 && pos<=64) return true;
        return false;
    }
}
