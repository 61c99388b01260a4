package icecube.daq.util.domGeometry;

import java.util.List;

/**
 * The DOM geometry: its strings.
 */
public interface DomGeometryType
{
    /**
     * @return the list of {@link StringType}
     */
    List getString();
}
