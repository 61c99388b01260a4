/*
 * Extends BasicDataAnalyzer over a map of per-DOM monitor records, handing the map to the base
 * class; its per-DOM test hook has an empty body.
 */
package icecube.daq.datachecker;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SuperNovaDataAnalyzer extends BasicDataAnalyzer {
	
	private final static Log mt_log = LogFactory.getLog(SuperNovaDataAnalyzer.class);

	public SuperNovaDataAnalyzer(Map recMap) {
		super(recMap);
	}
	
	public void specificTestPerDom(IDataMonitorRecord rec) {
		
	}
}
