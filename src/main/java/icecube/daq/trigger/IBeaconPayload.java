package icecube.daq.trigger;

import icecube.daq.payload.IDOMID;
import icecube.daq.payload.IPayload;
import icecube.daq.payload.ISourceID;
import icecube.daq.payload.IUTCTime;

/**
 * Payload carrying a beacon time, source and DOM.
 */
public interface IBeaconPayload extends IPayload
{
	/**
	 * Read-only view: the interface declares getters only, no setters.
	 */
	IUTCTime getBeaconTimeUTC();

	ISourceID getSourceID();

	IDOMID getDOMID();
}
