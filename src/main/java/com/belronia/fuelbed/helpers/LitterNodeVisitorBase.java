package com.belronia.fuelbed.helpers;

import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.calculators.LitterIV;
import com.belronia.justice.csvdict.CSVDict;

import java.util.Collections;
import java.util.List;

/**
 * Node operator for LITTER, which holds one relative_cover_&lt;type&gt; value per litter type. A
 * type's LitterIV row is the row of litter_ivDB.csv whose Type column holds the type's name.
 */
public abstract class LitterNodeVisitorBase extends NoSpeciesNodeVisitor {
	private static final String COVER_PREFIX = "relative_cover_";
	private static final String LITTER_FILE = "litter_ivDB.csv";
	/**
	 * Shared by all instances and loaded once. getMapID is synchronized to guard that first load.
	 */
	private static CSVDict typeDict;

	/**
	 * Called once per litter type, with the relative cover as a fraction.
	 */
	protected abstract void visitLitterType(FuelbedNode node, LitterIV litterVars, String litterTypeName, float relativeCover) throws NodeVisitorException;

	/**
	 * Calls visitLitterType for each litter type on the node, in name order. A type missing from
	 * the table throws.
	 */
	protected void visitAllLitterTypes(FuelbedNode node) throws NodeVisitorException {
		final List<String> coverNames = node.getContentKeysContaining(COVER_PREFIX);
		// Sorting gives a fixed name order whatever order the node stores its values in.
		Collections.sort(coverNames);
		for (String coverName : coverNames) {
			final String typeName = coverName.substring(COVER_PREFIX.length());
			try {
				final LitterIV litterVars = LitterIV.getInstance(getMapID(typeName));
				// The cover is stored as a percent, so 60 is passed as 0.6.
				visitLitterType(node, litterVars, typeName, node.getFloatValue(coverName) * 0.01f);
			} catch (CSVDict.CSVDictException csvde) {
				throw new NodeVisitorException(node, csvde);
			}
		}
	}

	private static synchronized int getMapID(String typeName) throws CSVDict.CSVDictException {
		if (typeDict == null) typeDict = new CSVDict(LITTER_FILE, ',', 1);
		// Column 0 of the type's row holds its LitterIV ID.
		return typeDict.getInteger(typeName, 0);
	}
}
