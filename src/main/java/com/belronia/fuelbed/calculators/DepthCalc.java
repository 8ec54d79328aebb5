package com.belronia.fuelbed.calculators;

import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedVisitor;
import com.belronia.fuelbed.NodeVisitorException;
import com.belronia.fuelbed.helpers.NoSpeciesNodeVisitor;
import com.belronia.fuelbed.helpers.SummationNodeVisitor;

import java.util.Arrays;
import java.util.List;

public class DepthCalc extends FuelbedVisitor
{

	@HandlesNodes(
	{
		"SHRUBS", "NON_WOODY"
	})
	public static class ShrubsNonWoodyCalculator extends NoSpeciesNodeVisitor
	{

		/**
		 *
		 * Depth is defined as the height of the tallest child stratum.
		 *
		 * @throws
		 * com.belronia.fuelbed.NodeVisitorException
		 *
		 */
		public void visitNode(FuelbedNode node) throws NodeVisitorException
		{
			// Starts at 0, so with no children, or only children of zero or negative height, the
			// stored depth is 0.
			float depth = 0;

			for (FuelbedNode child : node.getChildren())
			{
				float d = child.getFloatValue("height");
				if (d > depth)
				{
					depth = d;
				}
			}

			node.putValue("depth", depth);
		}
	}

	@HandlesNodes(
	{
		"WOODY"
	})
	public static class WoodyCalculator extends NoSpeciesNodeVisitor
	{

		public void visitNode(FuelbedNode node) throws NodeVisitorException
		{
			// Don't consider stumps or sound-only piles.
			for (FuelbedNode child : node.getChildren())
			{
				// When no child is DOWNED, no "depth" value is written for this node at all.
				if (child.getNodeID() == FuelbedNode.NodeID.DOWNED)
				{
					// Only the first DOWNED child counts; later ones are skipped by the break
					// below.
					float depthDowned = child.getFloatValue("depth");
					// Scale the downed depth by about 1/12.
					node.putValue("depth", depthDowned * 0.083333f);
					break;
				}
			}
		}
	}

	@HandlesNodes(
	{
		"TREES"
	})
	public static class CanopyCalculator extends NoSpeciesNodeVisitor
	{

		/**
		 *
		 * The canopy depth is the overstory height minus the lowest height to
		 * live crown of any stratum. Each stratum also gets its own crown depth.
		 *
		 * @throws NodeVisitorException
		 *
		 */
		public void visitNode(FuelbedNode node) throws NodeVisitorException
		{
			// Starts at MAX_VALUE so the first stratum's height to live crown always becomes the
			// minimum. With no children it stays there and the depth below goes hugely negative.
			float heightAtBottom = Float.MAX_VALUE;
			float heightAtTop = 0;

			for (FuelbedNode child : node.getChildren())
			{
				if (child.getNodeID() == FuelbedNode.NodeID.OVERSTORY)
				{
					// If no OVERSTORY child exists, the top stays 0 and the canopy depth comes out
					// negative.
					heightAtTop = child.getFloatValue("height");
				}

				float heightToLiveCrown = child.getFloatValue("height_to_live_crown");

				heightAtBottom = Math.min(heightAtBottom, heightToLiveCrown);

				float height = child.getFloatValue("height");

				// Example: height 80 with live crown starting at 30 gives a crown depth of 50.
				float depth = height - heightToLiveCrown;

				child.putValue("depth", depth);
			}

			// The same canopy depth is written to the parent node as well as to this one.
			// getParent() must not be null here.
			node.getParent().putValue("depth", heightAtTop - heightAtBottom);
			node.putValue("depth", heightAtTop - heightAtBottom);
		}
	}

	@HandlesNodes(
	{
		"MOSS_LICHEN_LITTER"
	})
	public static class MossLichenLitterCalculator extends SummationNodeVisitor
	{

		public List<String> getContentNames()
		{
			return Arrays.asList("depth");
		}
	}

	@HandlesNodes(
	{
		"SNAGS"
	})
	public static class SnagsCalculator extends NoSpeciesNodeVisitor
	{

		/**
		 *
		 * Snag depth equals height of the tallest snag (of any class).
		 *
		 * @throws NodeVisitorException
		 *
		 */
		public void visitNode(FuelbedNode node) throws NodeVisitorException
		{
			float depth = 0.0f;

			for (FuelbedNode child : node.getChildren())
			{
				float cDepth = child.getFloatValue("height");
				if (cDepth > depth)
				{
					depth = cDepth;
				}
			}

			node.putValue("depth", depth);
		}
	}

	@HandlesNodes(
	{
		"LADDER_FUEL"
	})
	public static class LadderCalculator extends NoSpeciesNodeVisitor
	{

		public void visitNode(FuelbedNode node) throws NodeVisitorException
		{
			float maxHeight = node.getFloatValue("maximum_height");
			float minHeight = node.getFloatValue("minimum_height");

			// Example: maximum 12 and minimum 4 give a depth of 8; nothing stops a negative result
			// when the two are swapped.
			node.putValue("depth", maxHeight - minHeight);
		}
	}

	@HandlesNodes(
	{
		"DUFF"
	})
	public static class DuffCalculator extends NoSpeciesNodeVisitor
	{

		/**
		 *
		 * Total duff depth is the sum of the upper duff and the lower duff depth
		 * zones.
		 *
		 * @throws NodeVisitorException
		 */
		public void visitNode(FuelbedNode node) throws NodeVisitorException
		{
			float depth = 0f;
			for (FuelbedNode child : node.getChildren())
			{
				// Every child's depth is summed, so the total covers whichever duff zones are
				// present.
				depth += child.getFloatValue("depth");
			}
			node.putValue("depth", depth);
		}
	}

	public static void main(String[] args)
	{
		// The second argument lists the value names passed to the command-line runner.
		new DepthCalc().cmdMain(args, "exact, depth, height");
	}
}
