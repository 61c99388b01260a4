package icecube.daq.util.domGeometry;

import java.util.List;

/**
 * A string of the detector: its number and DOMs.
 */
public interface StringType
{
    int getNumber();

    void setNumber(int value);

    /**
     * @return the list of {@link DomType}
     */
    List getDom();
}
