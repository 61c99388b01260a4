/*
 * Tests the DomRegistry singleton against its built-in geometry and against an XML file, and
 * checks that DomGeometryXMLParser rejects documents that break the layout. Before each test, the
 * private static "registry" field is cleared by reflection, so getInstance starts without a cached
 * instance. Ids are looked up in either letter case. An id that is not in the geometry answers -1,
 * NaN, null or false. A DOM element in a file may leave out name and coordinates, but the elements
 * it does have must come in a fixed order.
 */
package icecube.daq.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

public class DomRegistryTest
{
    @Before
    public void forgetRegistry() throws Exception
    {
        // If the field is renamed, getDeclaredField throws NoSuchFieldException and every test in
        // the class errors.
        Field field = DomRegistry.class.getDeclaredField("registry");
        field.setAccessible(true);
        // The null target is allowed because the field is static.
        field.set(null, null);
    }

    @Test
    public void defaultGeometryAnswersForEveryId()
    {
        DomRegistry reg = DomRegistry.getInstance();
        // A second call gives the same cached instance.
        assertSame(reg, DomRegistry.getInstance());
        assertEquals(6, reg.getNumberOfDoms());
        // The uppercase id finds the same DOM as the lowercase ids below, so the lookup ignores
        // case.
        assertEquals(21, reg.getString("6F3B1C9A2D42"));
        assertEquals(2, reg.getPosition("6f3b1c9a2d42"));
        assertEquals("Bariloche", reg.getName("6f3b1c9a2d42"));
        assertEquals(-79.5, reg.getXPosition("6f3b1c9a2d42"), 0.0);
        assertEquals(-22.25, reg.getYPosition("6f3b1c9a2d42"), 0.0);
        assertEquals(483.0, reg.getZPosition("6f3b1c9a2d42"), 0.0);
        assertEquals(4, reg.getDomIndex("7a4c2dab3e51"));
        // The id is returned in lowercase.
        assertEquals("7a4c2dab3e8e", reg.getDomAtPosition(29, 62));
        // Null comes back both for an empty position on a known string and for a string that does
        // not exist.
        assertNull(reg.getDomAtPosition(29, 3));
        assertNull(reg.getDomAtPosition(1, 1));
        assertTrue(reg.isInice("6f3b1c9a2d41"));
        assertTrue(reg.isIcetop("6f3b1c9a2d7d"));
        assertFalse(reg.isInice("6f3b1c9a2d7d"));

        // For an id not in the geometry, each integer lookup gives -1, coordinates give NaN, the
        // name is null, and the DOM counts as neither in-ice nor IceTop.
        assertEquals(-1, reg.getString("000000000000"));
        assertEquals(-1, reg.getPosition("000000000000"));
        assertEquals(-1, reg.getDomIndex("000000000000"));
        assertTrue(Double.isNaN(reg.getXPosition("000000000000")));
        assertNull(reg.getName("000000000000"));
        assertFalse(reg.isInice("000000000000") || reg.isIcetop("000000000000"));
    }

    @Test
    public void fileReplacesRegistryAndOptionalElementsMayBeMissing() throws Exception
    {
        File file = File.createTempFile("geometry", ".xml");
        file.deleteOnExit();
        // The layout is domGeometry, then string with a number and its dom elements, and each dom
        // has position, mainBoardId, then an optional name and an optional zCoordinate.
        Files.write(file.toPath(), ("<domGeometry><string><number>7</number>"
            + "<dom><position>3</position><mainBoardId>ABCDEF012345</mainBoardId>"
            + "<name>Kilimanjaro</name><zCoordinate>-12.5</zCoordinate></dom>"
            + "<dom><position>64</position><mainBoardId>abcdef012399</mainBoardId></dom>"
            + "</string></domGeometry>").getBytes(StandardCharsets.UTF_8));

        // initialize replaces the whole registry: a DOM of the default geometry is gone
        // afterwards.
        DomRegistry.initialize(file.getPath());
        DomRegistry reg = DomRegistry.getInstance();
        assertEquals(2, reg.getNumberOfDoms());
        assertEquals(7, reg.getString("abcdef012345"));
        assertEquals("Kilimanjaro", reg.getName("abcdef012345"));
        assertEquals(-12.5, reg.getZPosition("abcdef012345"), 0.0);
        // An absent xCoordinate reads as 0.0, while an unknown id reads as NaN.
        assertEquals(0.0, reg.getXPosition("abcdef012345"), 0.0);
        assertEquals("abcdef012345", reg.getDomAtPosition(7, 3));
        assertNull(reg.getName("abcdef012399"));
        // The second DOM in the file gets index 2, and the uppercase form of its id is also found.
        assertEquals(2, reg.getDomIndex("ABCDEF012399"));
        // Position 64 on string 7 counts as IceTop.
        assertTrue(reg.isIcetop("abcdef012399"));
        assertEquals(-1, reg.getString("6f3b1c9a2d41"));
    }

    @Test
    public void layoutViolationsAreRejected()
    {
        String[] bad = {
            // element the layout does not allow
            "<domGeometry><string><number>7</number><dom><position>3</position>"
                + "<mainBoardId>abcdef012345</mainBoardId><colour>red</colour></dom>"
                + "</string></domGeometry>",
            // optional elements out of order
            "<domGeometry><string><number>7</number><dom><position>3</position>"
                + "<mainBoardId>abcdef012345</mainBoardId><zCoordinate>1</zCoordinate>"
                + "<name>x</name></dom></string></domGeometry>",
            // required element missing
            "<domGeometry><string><number>7</number><dom><mainBoardId>abcdef012345"
                + "</mainBoardId></dom></string></domGeometry>",
            // not a number
            "<domGeometry><string><number>seven</number></string></domGeometry>",
        };
        for (int i = 0; i < bad.length; i++) {
            try {
                // The constructor parses at once, so a bad document has to throw here.
                new DomGeometryXMLParser(
                    new ByteArrayInputStream(bad[i].getBytes(StandardCharsets.UTF_8)));
                // fail raises an AssertionError, which the catch does not take, so an accepted
                // document fails the test.
                fail("accepted document " + i);
            } catch (IllegalArgumentException expected) {
                // rejected by the unmarshallers
            }
        }
    }
}
