package icecube.daq.trigger;

/**
 * The raw hit record of a hit data payload.
 */
public interface IHitDataRecord
{
    /**
     * The decoded record, to be cast to its format's class.
     */
    Object getRecord();
}
