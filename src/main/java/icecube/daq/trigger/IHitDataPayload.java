package icecube.daq.trigger;

/**
 * A hit that carries the DOM's raw hit record.
 */
public interface IHitDataPayload extends IHitPayload
{
    IHitDataRecord getHitRecord();
}
