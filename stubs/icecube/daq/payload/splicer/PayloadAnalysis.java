package icecube.daq.payload.splicer;

import icecube.daq.splicer.SplicedAnalysis;

/**
 * Stand-in for the DAQ payload library (see README): base of the analyses of spliced payloads.
 */
public abstract class PayloadAnalysis implements SplicedAnalysis
{
}
