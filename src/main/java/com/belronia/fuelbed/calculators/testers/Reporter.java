package com.belronia.fuelbed.calculators.testers;

import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedParameters;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.util.CalcRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reporter base class for tester results.
 */
public abstract class Reporter {

	private FuelbedParameters params;
	private HashMap<String, List<Finding>> goodFindings, badFindings;
	private int fuelbedNumber;
	
	
	/**
	 * Constructor.
	 * 
	 * @param args command line args
	 * @param calcNames names of the calculators
	 */
	public Reporter(String[] args, String[] calcNames) {

		// use a piped stream so we can parse the output for inaccuracies
		PipedOutputStream pOut = new PipedOutputStream();
		BufferedReader pIn = null;
		
		try {
			// use a BufferedReader for readLine; CalcRunner writes its parameter and skipped-file
			// lines on this thread before the reading below starts, so the buffer must hold them
			pIn = new BufferedReader(new InputStreamReader(new PipedInputStream(pOut, 1 << 20)));
		}
		catch (IOException ioe) {
			// can't really get here
		}
		
		// set some params to force testers to show what we need
		FuelbedParameters setFbParams = new FuelbedParameters();
		setFbParams.put("showAll", "true");
		setFbParams.put("showTolerance", "true");
		setFbParams.put("suppressBling", "true");
								
		// send output into pOut rather than System.out
		CalcRunner calcRunner = CalcRunner.processCommandLine(args, pOut, setFbParams);
		if ( calcRunner == null )
			System.exit(0);

		// get params
		params = calcRunner.getFbParams();
		
		// get the requested calculators
		FuelbedVisitor[] calcs = CalcRunner.CalculatorSet.calculatorsFromNames(calcNames, new PrintStream(pOut));
		for ( FuelbedVisitor tester : calcs ) {
			if ( !(tester instanceof CalcTestVisitor) ) {
				System.out.println("\nABORTING: " + tester.getClass().getName() + " is not a tester");
				System.exit(0);
			}
		}
		calcRunner.setCalculators(calcs);

		// now run the calcs in a separate thread
		new Thread(new Runner(calcRunner)).start();
		
		// we want to output a report to outputStream
		PrintStream savedOut = calcRunner.getSavedOutStream();
		
		try {
			// run until all results have been analyzed
			boolean showTest = false;
			try {
				showTest = Boolean.parseBoolean(calcRunner.getFbParams().getAsString("writeTestOutput"));
			}
			catch (Exception e) {}
			String inLine = null;
			// Reading stops only when the writer end closes; the runner thread writes into pOut
			// while this constructor thread reads, which keeps a pipe from filling up and
			// blocking.
			while ( (inLine=pIn.readLine()) != null ) {
				// Echo to the saved stream when test output is requested or when that stream is a
				// file, so a file always gets the raw lines.
				if ( showTest || savedOut != System.out )
					savedOut.println(inLine);
				// Mirror to the console only when the raw lines went to a file and test output was
				// requested, so the console never gets them twice.
				if ( showTest && savedOut != System.out )
					System.out.println(inLine);
				addToReport(inLine);
			}
		}
		catch (IOException ioe) { }
		finally {
			try {
				savedOut.flush();
				pIn.close();
				pOut.close();
			}
			catch (IOException ioe1) { }
		}	    
		
		// Findings maps stay null if no line was ever read, so a subclass may receive null maps.
		generateReport(goodFindings, badFindings, params, savedOut);
		if ( savedOut != System.out )
			generateReport(goodFindings, badFindings, params, System.out);
		
	}
	
	
	/**
	 * Add analysis of given stream to report.
	 * @param inLine input line
	 */
	private void addToReport(String inLine) {
		if ( goodFindings == null ) {
			goodFindings = new HashMap<String, List<Finding>>();
			badFindings = new HashMap<String, List<Finding>>();
		}
		// Only lines starting with "[" are findings; any other line can only update the current
		// fuelbed number.
		if ( !inLine.startsWith("[") ) {
			// a header line carries the current fuelbed number
			if ( inLine.contains("FUELBED") ) {
				// Skip "FUELBED" plus one separator character; for "FUELBED 12 ..." the digits
				// "12" are read. A header with no digit there makes parseInt fail on an empty
				// string.
				int pos = inLine.indexOf("FUELBED") + 8;
				StringBuilder fnStr = new StringBuilder();
				while ( Character.isDigit(inLine.charAt(pos)) )
					fnStr.append(inLine.charAt(pos++));
				fuelbedNumber = Integer.parseInt(fnStr.toString());
			}
			return;
		}
		// deduce what kind of findings we have
		HashMap<String, List<Finding>> fMap = null;
		// One line may name several node IDs, and each match adds its own Finding, so a line can
		// be counted more than once.
		for ( FuelbedNode.NodeID id : FuelbedNode.NodeID.values() ) {
			String nodeName = id.name();
			if ( !inLine.contains(nodeName) )
				continue;
			
			Finding currFinding = new Finding(nodeName, inLine);
			// The tester's own ACCURATE verdict picks the map, not percentOff.
			fMap = currFinding.accurate ? goodFindings : badFindings;
			List<Finding> fList = fMap.get(nodeName);
			if ( fList == null ) {
				fList = new ArrayList<Finding>();
				fMap.put(nodeName, fList);
			}
			fList.add(currFinding);
		}
		
	}
	
	
	/**
	 * Generate this Reporter's report.
	 * 
	 * @param goodFindings the accurate findings
	 * @param badFindings the inaccurate findings
	 * @param params FuelbedParameters
	 * @param ps stream to write to
	 */
	protected abstract void generateReport(
			HashMap<String, List<Finding>> goodFindings, 
			HashMap<String, List<Finding>> badFindings,
			FuelbedParameters params,
			PrintStream ps);
	
	
	/**
	 * A Runnable to run the calcs.
	 */
	private class Runner implements Runnable {
		
		private CalcRunner runner;
		
		public Runner(CalcRunner r) {
			runner = r;
		}
		
		public void run() {
			runner.runCalcs();
		}
	}	

		
	/**
	 * A single finding parsed from a tester's output line.
	 */
	public class Finding {
		
		public int fbNum;
		public String nodeName;
		public String fieldName;
		public float calculated, valid, tolerance, percentOff;
		public boolean accurate;
		private int pos;

		public Finding(String nn, String inLine) {
			// set the fuelbed number
			fbNum = fuelbedNumber;
			nodeName = nn;
			// The field name starts one character past the last occurrence of the node name and
			// ends at the next space.
			pos = inLine.lastIndexOf(nodeName) + nodeName.length() + 1;
			// nextString uses pos, modifies it, and returns its updated pos back to caller
			fieldName = inLine.substring(pos, inLine.indexOf(" ", pos));
			// if calculator lists "... ACCURATE" assume calculator's opinion is correct
			pos = inLine.lastIndexOf("ACCURATE") + 9;
			// if calculator lists "--> ..." assume we have an inaccuracy
			if ( pos == 8 )
				pos = inLine.lastIndexOf("--> ") + 4;
			else
				accurate = true;
			// A pos of 3 means neither marker was present (-1 + 4).
			if ( pos == 3 )
				throw new RuntimeException("can't parse finding in: " + inLine);
			// A value that will not parse becomes infinity, which excludes the finding from
			// tolerance parsing and from the summary statistics.
			try { calculated = Float.parseFloat(nextString(inLine)); }
			catch (NumberFormatException nfe1) { calculated = Float.POSITIVE_INFINITY; }
			try { valid = Float.parseFloat(nextString(inLine).replace('(', ' ').replace(')', ' ')); }
			catch (NumberFormatException nfe1) { valid = Float.POSITIVE_INFINITY; }
			// The tolerance is read only when both numbers are finite; otherwise it stays 0.
			if ( !Float.isInfinite(valid) && !Float.isInfinite(calculated) )
				tolerance = Float.parseFloat(nextString(inLine).replace('[', ' ').replace(']', ' '));
			// With a zero valid value the absolute calculated value stands in as the relative
			// error, because dividing by zero is not possible.
			if ( valid == 0 )
				percentOff = Math.abs(calculated);
			else
				percentOff = Math.abs(calculated - valid) / valid;
		}
		
		/**
		 * Reads the token at pos and then advances pos past the whitespace that follows. The first
		 * charAt throws if pos is already at the end.
		 */
		private String nextString(String inLine) {
			StringBuilder str = new StringBuilder();
			char c = inLine.charAt(pos);
			while ( !Character.isWhitespace(c) && pos < inLine.length() ) {
				str.append(c);
				c = inLine.charAt(++pos < inLine.length() ? pos : (pos-1));
			}
			while ( ++pos < inLine.length() && Character.isWhitespace(inLine.charAt(pos)) );
			return str.toString();
		}
		
		/**
		 * Indicate whether the percentOff of this Finding is over given threshold.
		 * 
		 * @param thresholdPercent the threshold
		 * @return true if actual percent relative difference is over given threshold
		 */
		public boolean overThreshold(float thresholdPercent) {
			// percentOff is a fraction, so a threshold of 20 means 0.20.
			return (percentOff > thresholdPercent * 0.01f);
		}
		
		/**
		 * Show this Finding if it is over a certain threshold.
		 *
		 * @param ps stream to write to
		 * @param thresholdPercent show inaccuracies that are over this filter
		 */
		public void showOverThreshold(PrintStream ps, float thresholdPercent) {
			if ( overThreshold(thresholdPercent) ) {
				StringBuilder showStr = new StringBuilder("FB " + fbNum + ", " + nodeName + "." + fieldName + ":     ");
				// Pad to column 65 and then to column 80, so the calculated and valid values line
				// up in columns.
				for ( int i = showStr.length() ; i < 65 ; i++ )
					showStr.append(' ');
				showStr.append(calculated);
				int currLength = showStr.length();
				for ( int i = currLength ; i < 80 ; i++ )
					showStr.append(' ');
				showStr.append('(');
				showStr.append(valid);
				showStr.append(')');
				ps.println(showStr);
			}
		}
		
	}

	
}
