package icecube.daq.util.domGeometry;

/**
 * The root element <tt>domGeometry</tt> of a DOM geometry document.
 */
public interface DomGeometry
    extends DomGeometryType
{
}
