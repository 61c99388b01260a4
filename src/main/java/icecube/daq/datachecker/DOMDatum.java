/*
 * Plain holder for one DOM's data: DOMDatabase writes the package-private fields directly while
 * loading, and readers use the getters.
 */
package icecube.daq.datachecker;

public class DOMDatum {

    String   ms_MBID           = null;   
    String   ms_DOMID          = null;
    String   ms_NickName       = null;
    String   ms_Comment        = null;

    /**
     * A value of -1 means not yet loaded; string and DOM number come from the nickname file.
     */
    int      mi_StringID       = -1;
    int      mi_DOMNumber      = -1;

    /**
     * Depth and LC rate are set by fillLCRate, and noise rate, sigma and temperature by
     * fillNoiseRate; until then, temperature holds 100.0 rather than -1.
     */
    double   md_Depth          = -1.0;
    double   md_Temperature    = 100.0;
    double   md_LCRate         = -1.0;
    double   md_NoiseRate      = -1.0;
    double   md_NoiseRateSigma = -1.0;

    public DOMDatum()
    {}

    public String getMBID()
    {
	return ms_MBID;
    }

    public String getDOMID()
    {
	return ms_DOMID;
    }

    public String getNickName()
    {
	return ms_NickName;
    }

    public String getComment()
    {
	return ms_Comment;
    }

    public int getStringID()
    {
	return mi_StringID;
    }

    public int getDOMNumber()
    {
	return mi_DOMNumber;
    }

    public double getDepth()
    {
	return md_Depth;
    }

    public double getTemperature()
    {
	return md_Temperature;
    }

    public double getLCRate()
    {
	return md_LCRate;
    }

    public double getNoiseRate()
    {
	return md_NoiseRate;
    }

    public double getNoiseRateSigma()
    {
	return md_NoiseRateSigma;
    }

    public void dump()
    {
	// Prints to standard error; the comment and noise rate sigma are not printed.
	System.err.println("****************************************");
	System.err.println("NickName: "+ms_NickName);
	System.err.println("MBID    : "+ms_MBID+"   DOMID : "+ms_DOMID);
	System.err.println("StringID: "+mi_StringID+"   DOMNo. : "+mi_DOMNumber);
	System.err.println("Depth   : "+md_Depth+"   Temp : "+md_Temperature);
	System.err.println("LCRate  : "+md_LCRate+"   NoiseRate: "+md_NoiseRate);
    }
}
