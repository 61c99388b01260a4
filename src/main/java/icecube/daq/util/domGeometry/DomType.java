package icecube.daq.util.domGeometry;

/**
 * A DOM: its position on the string, main board id and, where known, name, production id and
 * coordinates.
 */
public interface DomType
{
    String getProductionId();

    void setProductionId(String value);

    float getZCoordinate();

    void setZCoordinate(float value);

    int getPosition();

    void setPosition(int value);

    String getName();

    void setName(String value);

    String getMainBoardId();

    void setMainBoardId(String value);

    float getXCoordinate();

    void setXCoordinate(float value);

    float getYCoordinate();

    void setYCoordinate(float value);
}
