package icecube.daq.util.domGeometry.impl;

/**
 * Marker that the generated geometry classes name as the runtime version they were made for.
 */
public final class JAXBVersion
{
    private JAXBVersion()
    {
    }
}
