/*
 * Turns the findings that Reporter parses from tester output into a summary report. It prints the
 * overall share of inaccurate findings and per-node counts of small inaccuracies. It then counts
 * accurate findings whose relative error is over several cut-offs, and lists the inaccurate
 * findings over a threshold taken from the thresholdPercent parameter, with a default of 20. All
 * of this runs inside the constructor through super.
 */
package com.belronia.fuelbed.calculators.testers;

import com.belronia.fuelbed.FuelbedParameters;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;

/**
 * Summarize testing output.
 *
 */
public class Summarizer extends Reporter {

 	public Summarizer(String[] args, String[] calcNames) {
 		super(args, calcNames);
 	}
 	
 	/**
 	 * Sums the list sizes over all node names; an empty map gives 0.
 	 */
 	private int countFindings(HashMap<String, List<Finding>> fMap) {
 		int cnt = 0;
 		for ( String name : fMap.keySet() )
 			cnt += fMap.get(name).size();
 		return cnt;
 	}

 	@Override
	protected void generateReport(HashMap<String, List<Finding>> goodFindings,
			HashMap<String, List<Finding>> badFindings, FuelbedParameters params, PrintStream ps) {

 		// With no findings at all, 0f/0 is NaN and Math.round(NaN) is 0, so percentBad prints as
 		// 0.0.
 		int good = countFindings(goodFindings);
 		int bad = countFindings(badFindings);
 		// Rounds the share of all findings to one decimal place, e.g. 7 bad out of 200 findings
 		// gives round(35.0)/10 = 3.5.
 		float percentBad = ((float)Math.round(((float)1000 * bad) / (bad + good))) / 10;
 		
		ps.println("\n\n\n\n\n----------------------SUMMARY --------------------");
 		ps.println("\n" + bad + " total inaccuracies, out of " + (bad + good) + " findings (" + percentBad + "% inaccurate)\n");
 		
 		int total = 0, total_10 = 0, cnt;
 		// cnt restarts for each node while total accumulates across nodes. Findings with an
 		// unparsed number (infinite) or a zero valid value are skipped, since for those percentOff
 		// is not a ratio. percentOff is a fraction, so .06 means 6%.
 		for ( String nodeName : badFindings.keySet() ) {
			cnt = 0;
			List<Finding> findings = badFindings.get(nodeName);
			for ( Finding finding : findings ) {
				if ( Float.isInfinite(finding.valid) || 
					 Float.isInfinite(finding.calculated) ||
					 finding.valid == 0 ) continue;
				if ( finding.percentOff < .06 ) {
					cnt++;
					total++;
				}
				if ( finding.percentOff < .10 ) {
					total_10++;
				}
			}
			ps.println(nodeName + ": " + findings.size() + " inaccuracies, " + cnt + " less than 6%");
 		}
 		ps.println("\ntotal inaccuriacies less than 6% --> " + total);
 		ps.println("total inaccuriacies less than 10% --> " + total_10);

		// The counters are reused for the accurate findings. Each test is a strict greater-than,
		// so a finding 12% off counts in all four totals.
		total = 0;
		int total_3 = 0, total_4 = 0;
		total_10 = 0;
 		for ( List<Finding> findings : goodFindings.values() ) {
			for ( Finding finding : findings ) {
				if ( Float.isInfinite(finding.valid) || 
					 Float.isInfinite(finding.calculated) ||
					 finding.valid == 0 ) continue;
				if ( finding.percentOff > .02 )
					total++;
				if ( finding.percentOff > .03 )
					total_3++;
				if ( finding.percentOff > .04 )
					total_4++;
				if ( finding.percentOff > .10 )
					total_10++;
			}
 		}
 		ps.println("\ntotal accurate greater than 2% --> " + total);
 		ps.println("total accurate greater than 3% --> " + total_3);
 		ps.println("total accurate greater than 4% --> " + total_4);
 		ps.println("total accurate greater than 10% --> " + total_10);
 		
		// The default of 20 stays if the parameter is missing or unreadable; a value of 0 or below
		// skips the listing.
		float thresholdPercent = 20;
		try {
			thresholdPercent = params.getAsFloat("thresholdPercent");
		}
		catch (Exception e) {}

 		
 		// show differences over threshold
		if ( thresholdPercent > 0 ) {
			int nOver = 0;
			// The count comes first so the header can show it. overThreshold compares against
			// thresholdPercent * 0.01, e.g. 20 gives 0.2. Unlike the totals above, no findings are
			// skipped here.
			for ( List<Finding> findings : badFindings.values() ) {
				for ( Finding finding : findings ) {
					if ( finding.overThreshold(thresholdPercent) )
						nOver++;
				}
			}
			ps.println("\n\n-------------- " + nOver + " discrepancies over threshold (" + thresholdPercent + "% ) --------------\n");
			for ( List<Finding> findings : badFindings.values() ) {
				for ( Finding finding : findings )
					finding.showOverThreshold(ps, thresholdPercent);
			}
		}
 	}
 	
 	/**
 	 * Test harness.
 	 * @param args command line args
 	 */
 	public static void main(String[] args) {
 		// Tester names handed to Reporter; constructing the Summarizer runs the testers and prints
 		// the report.
 		String[] calcNames = new String[] {
 				"LOADING_TEST", "AFP_TEST", "SFB_TEST", "CFP_TEST", 
 				"CROSSWALK_TEST",
 			};
 		new Summarizer(args, calcNames);
 	}
}
