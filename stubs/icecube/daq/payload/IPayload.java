package icecube.daq.payload;

/**
 * Stand-in for the DAQ payload library (see README): a payload in a byte buffer.
 */
public interface IPayload
{
    int getPayloadInterfaceType();

    int getPayloadType();

    int getPayloadLength();

    IUTCTime getPayloadTimeUTC();
}
