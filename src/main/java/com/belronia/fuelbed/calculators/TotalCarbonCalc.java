/*
 * Sums scaled fuel loadings into one total_carbon_loading value on the fuelbed root after the node
 * visits finish, and relies on FuelLoadingCalc having run first.
 */
package com.belronia.fuelbed.calculators;

import com.belronia.fuelbed.Constants;
import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.util.Accumulator;

import java.util.ArrayList;
import java.util.List;

public class TotalCarbonCalc extends FuelbedVisitor
{
	public List<Class> requiredVisitors()
	{
		List<Class> required = new ArrayList<Class>();
		required.add(FuelLoadingCalc.class);
		return required;
	}

	private float GetMultiplier(String s)
	{
		// SOUND_CARBON_MULTIPLIER gives 0.5, and every other name gives 0.4.
		return (s.equals("SOUND_CARBON_MULTIPLIER")) ? 0.5f : 0.4f;
	}

	public void postProcess(Fuelbed fb,boolean succeeded)
		throws NodeVisitorException
	{
		Accumulator loadingAccum = new Accumulator(fb.getRootNode());
		for (String item : Constants.TOTAL_ABOVEGROUND_FUEL_LOADING)
		{
			// Each entry splits on ':' into a NodeID name, a value key and a multiplier name; an
			// entry with fewer than three parts, or an unknown NodeID, throws.
			String[] pieces = item.split(":");
			FuelbedNode.NodeID nodeID = FuelbedNode.NodeID.valueOf(pieces[0]);
			float multiplier = GetMultiplier(pieces[2]);
			loadingAccum.addToValue(nodeID, multiplier, new String[]{pieces[1]});
		}
		FuelbedNode root = fb.getRootNode();
		root.putValue("total_carbon_loading", loadingAccum.value());
	}

	public static void main(String [] args)
	{
		new TotalCarbonCalc().cmdMain(args,"carbon");
	}
}
