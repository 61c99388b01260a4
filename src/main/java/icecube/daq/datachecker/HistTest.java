/*
 * Fills three 0.5-wide bins starting at 0 with 1000 values in [-5, 5), so fill must extend the
 * range in both directions.
 */
package icecube.daq.datachecker;

class HistTest {

    public static void main(String[] args) {

	HistData1D hist = new HistData1D("TestHist",3,0.0,0.5);

	for (int i=0;i<1000;i++) {
	    double random = Math.random();
	    double x = random*10.0 - 5.0;
	    hist.fill(x, new Double(random));
	}

	hist.print(System.err);

    }


}
