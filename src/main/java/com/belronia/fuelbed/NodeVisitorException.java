/*
 * Builds messages that prefix the fuelbed number and node type name, then append the given text
 * and, for a wrapped exception, its class and message plus those of its immediate cause.
 */
package com.belronia.fuelbed;

public class NodeVisitorException extends Exception {
	/**
	 * With a non-null node, getFuelbedNumber is called, so that node needs a ROOT ancestor or the
	 * constructor itself throws.
	 */
	private static String buildMessage(FuelbedNode n, String m, Exception e) {
		String msg = "";
		if (null != n) {
			final String fbNum = n.getFuelbedNumber();
			msg = " >>Fuelbed " + fbNum + ", Node " + n.getNodeID().name() + "<< ";
		}
		if (m != null) msg += m;
		if (e != null) {
			msg += ": " + e.getClass().getSimpleName();
			if (e.getMessage() != null) msg += " " + e.getMessage();
			final Throwable cause = e.getCause();
			if (cause != null) {
				msg += " cause: " + cause.getClass().getSimpleName();
				if (cause.getMessage() != null) msg += " " + cause.getMessage();
			}
		}
		return msg;
	}

	public NodeVisitorException(FuelbedNode node, Exception e) { 
		super(buildMessage(node, null, e)); 
	}
	
	public NodeVisitorException(FuelbedNode node, String msg) { 
		super(buildMessage(node, msg, null)); 
	}
}
