package com.belronia.justice.gis;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes LCP landscape files and the accompanying moisture/wind input files.
 */
public class LCPFileCreator {
	private static final Logger log = LoggerFactory.getLogger(LCPFileCreator.class);
	/** The value indicating no data present for a band value. */
	public static final int LCP_NO_VALUE = -9999;
	
	private final File workingDirectory;
	
	public LCPFileCreator(final File workingDirectory) {
		this.workingDirectory = workingDirectory;
	}
	
	/**
	 * Create an LCP file from the supplied landscape point data
	 * @param fileName The name of the file to create in the working directory
	 * @param landscape The Landscape to create an LCP for
	 * @throws IOException If the file cannot be created directly
	 */
	public void createLandscapeFile(final String fileName, final Landscape landscape) throws IOException {
		final File file = new File(this.workingDirectory, fileName);
		// An existing regular file is deleted before writing. An existing directory of that name
		// aborts the call with an IOException.
		if(file.exists()) {
			if(file.isDirectory()) {
				throw new IOException("Specified LCP filename exists and is a directory: " + file.getAbsolutePath());
			} else {
				if(!file.delete()) {
					throw new IOException("Specified LCP file exists and cannot be deleted: " + file.getAbsolutePath());
				}
			}
		}
		
		// The stream is closed in the finally block, so a failed write still releases the file.
		// What was written up to that point remains on disk.
		final DataOutputStream lcp = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		try {
			final int crownFuels = 21;
			// DataOutputStream writes big-endian, so each value is byte-reversed first to put it
			// on disk in little-endian order. Every numeric write in this file follows the same
			// pattern.
			lcp.writeInt(Integer.reverseBytes(crownFuels));
			final int groundFuels = 20;
			lcp.writeInt(Integer.reverseBytes(groundFuels));
			final int latitude = 38;
			lcp.writeInt(Integer.reverseBytes(latitude));
			
			// Min and max are taken again here so the header stays ordered even if the stored
			// corners are swapped.
			final double loeast = Math.min(landscape.getMinX(), landscape.getMaxX());
			final double hieast = Math.max(landscape.getMinX(), landscape.getMaxX());
			final double lonorth = Math.min(landscape.getMinY(), landscape.getMaxY());
			final double hinorth = Math.max(landscape.getMinY(), landscape.getMaxY());
			
			lcp.writeLong(Long.reverseBytes(Double.doubleToLongBits(loeast)));
			lcp.writeLong(Long.reverseBytes(Double.doubleToLongBits(hieast)));
			lcp.writeLong(Long.reverseBytes(Double.doubleToLongBits(lonorth)));
			lcp.writeLong(Long.reverseBytes(Double.doubleToLongBits(hinorth)));
			
			//write the band headers (4i: lo, hi, count, reserved, then 99 values); the last two bands are empty
			writeBandHeader(lcp, landscape.getElevationBand());
			writeBandHeader(lcp, landscape.getSlopeBand());
			writeBandHeader(lcp, landscape.getAspectBand());
			writeBandHeader(lcp, landscape.getFuelModelBand());
			writeBandHeader(lcp, landscape.getCanopyCoverBand());
			writeBandHeader(lcp, landscape.getCanopyHeightBand());
			writeBandHeader(lcp, landscape.getCanopyBaseHeightBand());
			writeBandHeader(lcp, landscape.getCanopyBulkDensityBand());
			writeBandHeader(lcp, null);
			writeBandHeader(lcp, null);

			//write the number of columns and rows
			lcp.writeInt(Integer.reverseBytes(landscape.getWidth()));
			lcp.writeInt(Integer.reverseBytes(landscape.getHeight()));
			//write the extents
			lcp.writeLong(Long.reverseBytes(Double.doubleToLongBits(landscape.getMaxX())));
			lcp.writeLong(Long.reverseBytes(Double.doubleToLongBits(landscape.getMinX())));
			lcp.writeLong(Long.reverseBytes(Double.doubleToLongBits(landscape.getMaxY())));
			lcp.writeLong(Long.reverseBytes(Double.doubleToLongBits(landscape.getMinY())));
			//write the grid units
			final int units = 0;
			lcp.writeInt(Integer.reverseBytes(units));
			//write the res x and res y
			lcp.writeLong(Long.reverseBytes(Double.doubleToLongBits(landscape.getResX())));
			lcp.writeLong(Long.reverseBytes(Double.doubleToLongBits(landscape.getResY())));
			
			//write the unit types
			final short elevationUnit = 0;
			final short slopeUnit = 1;
			final short aspectUnit = 2;
			final short fuelModelOptions = 0;
			final short canopyCoverUnit = 1;
			final short canopyHeightUnit = 3;
			final short canopyBaseHeightUnit = 3;
			final short canopyBulkDensityUnit = 3;
			final short duffUnit = 0;
			final short woodyBandsPresent = 0;//no woody bands present
			
			lcp.writeShort(Short.reverseBytes(elevationUnit));
			lcp.writeShort(Short.reverseBytes(slopeUnit));
			lcp.writeShort(Short.reverseBytes(aspectUnit));
			lcp.writeShort(Short.reverseBytes(fuelModelOptions));
			lcp.writeShort(Short.reverseBytes(canopyCoverUnit));
			lcp.writeShort(Short.reverseBytes(canopyHeightUnit));
			lcp.writeShort(Short.reverseBytes(canopyBaseHeightUnit));
			lcp.writeShort(Short.reverseBytes(canopyBulkDensityUnit));
			lcp.writeShort(Short.reverseBytes(duffUnit));
			lcp.writeShort(Short.reverseBytes(woodyBandsPresent));
			
			//write the 10 file specs
			for(int fni = 0; fni < 10; fni++) {
				// Each name field is a fixed 256 bytes, truncated or zero-padded by writeFileName.
				writeFileName(lcp, "IFTDSS generated", 256);
			}
			//write the description
			writeFileName(lcp, "IFTDSS generated", 512);
			
			// Rows are written from the highest grid y down to 0, so the first record is the row
			// with the largest y (north). Within a row, x runs from west to east.
			for(int y = landscape.getHeight() - 1; y >= 0; y--) {
				for(int x = 0; x < landscape.getWidth(); x++) {
					final LandscapePoint lp = landscape.getPointInGrid(x, y);
					// A grid cell with no point still writes all 8 shorts as the landscape's no-data value,
					// so the record count stays width * height and later cells keep their offsets.
					if (lp == null) {
						log.error("Landscape is missing a point at xy ({},{})", x, y);
						// 8 matches the eight band values written for a present point below.
						for (int vi = 0; vi < 8; vi++){
							lcp.writeShort(Short.reverseBytes(landscape.getNoDataValue()));
						}
					}else{
						lcp.writeShort(Short.reverseBytes(lp.getElevation()));
						lcp.writeShort(Short.reverseBytes(lp.getSlope()));
						lcp.writeShort(Short.reverseBytes(lp.getAspect()));
						lcp.writeShort(Short.reverseBytes(lp.getFuelModel()));
						lcp.writeShort(Short.reverseBytes(lp.getCanopyCover()));
						lcp.writeShort(Short.reverseBytes(lp.getCanopyHeight()));
						lcp.writeShort(Short.reverseBytes(lp.getCanopyBaseHeight()));
						lcp.writeShort(Short.reverseBytes(lp.getCanopyBulkDensity()));
					}
				}
			}
		} finally {
			lcp.close();
		}
	}
	
	/**
	 * Create a moisture and wind input file to accompany the generated LCP
	 * @param winds the winds to apply to the model
	 */
	public void createMoistureFile(final String fileName, final Winds winds, final MoisturePoint mp, final Set<Short> allFuelModels) throws IOException {
	    // This PrintWriter constructor truncates an existing file instead of refusing.
	    final PrintWriter out = new PrintWriter(new File(this.workingDirectory, fileName));
	    try {
	        // The count is one more than the fuel models because of the placeholder row for model
	        // 0 written below.
	        out.format("FUEL_MOISTURES_DATA: %d\n", allFuelModels.size() + 1);
	        out.println("# Model   F1   F10 F100  FLH  FLW");
	        // Every fuel model gets the same supplied moisture data

	        /*
	         * Zero fuel model has no values associated with it, it's just a place holder row.
	         */
	        out.println("   0       0    0    0    0    0");
	        // Iteration follows the set's own order. Sets from Landscape.Builder are TreeSets, so
	        // models come out ascending. A model 0 in the set would be listed a second time after
	        // the placeholder row.
	        for(Short fuelModelShort : allFuelModels) {
	            final int fuelModel = fuelModelShort.intValue();
	            out.format("   %d      %d    %d    %d    %d    %d\n", fuelModel,
	                mp.getMoisture1hr(),
	                mp.getMoisture10hr(),
	                mp.getMoisture100hr(),
	                mp.getMoistureLiveHerb(),
	                mp.getMoistureLiveWoody()
	                );
	        }
	        // Speed and direction are truncated toward zero, so 12.9 is written as 12.
	        out.format("\nWIND_SPEED: %d\n", (int) winds.getWindSpeed());
	        out.format("\nWIND_DIRECTION: %d\n", (int) winds.getWindDirection());
	        out.format("\nGRIDDED_WINDS_GENERATE: No\n");
	        out.format("\nFLAMELENGTH:\n");
	        out.format("SPREADRATE:\n");
	        out.format("INTENSITY:\n");
	        out.format("HEATAREA:\n");
	        out.format("CROWNSTATE:\n");
	        out.format("MIDFLAME:\n");
	        out.format("HORIZRATE:\n");
	        out.format("MAXSPREADDIR:\n");
	        
	    } finally {
	        out.close();
	    }
	}

	/** 
	 * Write a string for the name
	 * @param dos The data output stream to write to
	 * @param text The text to write
	 * @param len The byte length to write (padded to this length)
	 */
	private void writeFileName(final DataOutputStream dos, final String text, final int len) throws IOException {
		// Each char is narrowed to its low byte, so non-Latin-1 text is written incorrectly.
		// Output is always exactly len bytes, zero-padded, with no terminator if the text fills
		// it.
		int i;
		for(i = 0; i < text.length() && i < len; i++) {
			dos.writeByte(text.charAt(i));
		}
		// Padding
		for(;i < len; i++) {
			dos.writeByte(0);
		}
	}
	
	/*  The counts of the bands occupy 4 32 bit words as below
	 * 4 bytes: min
	 * 4 bytes: max
	 * 4 bytes: count
	 * 4 bytes: reserved (unused)
	 */
	private void writeBandHeader(final DataOutputStream dos, final short[] band) throws IOException {
		// A null or empty band gets a header of lo 0, hi 0, count 1, then 99 entries of -1. This
		// keeps the header layout identical for absent bands.
		if(band == null || band.length == 0) {
			//there is no data for this band
			//lo hi reserved
			dos.writeInt(Integer.reverseBytes(0));
			dos.writeInt(Integer.reverseBytes(0));
			dos.writeInt(Integer.reverseBytes(1));//unique values
			dos.writeInt(Integer.reverseBytes(0));//unused
			//write 99 NA(-1) values
			for(int i = 0; i < 99; i++) {
				dos.writeInt(Integer.reverseBytes(-1));
			}
			return;
		}
		short min = band[0];
		short max = band[0];
		for(int i = 1; i < band.length; i++) {
			if(max < band[i]) {
				max = band[i];
			}
			if(min > band[i]) {
				min = band[i];
			}
		}
		//get a histogram
		int[] hist = new int[max + 1 - min];
		// Every slot of hist is already 0 from array creation, so this loop changes nothing; the
		// second loop below does the counting.
		for(int i = min; i < max; i++) {
			hist[i-min] = 0;
		}
		for(int i = 0; i < band.length; i++) {
			hist[band[i]-min]++;
		}
		int count = 0;
		for(int i = 0; i < hist.length; i++) {
			if(hist[i] != 0) {
				count++;
			}
		}
		
		dos.writeInt(Integer.reverseBytes(min));
		dos.writeInt(Integer.reverseBytes(max));
		// When there are 100 or more distinct values, -1 is written as the count instead of the
		// real number. Only the first 99 values are listed below.
		if(count >= 100) {
			dos.writeInt(Integer.reverseBytes(-1));
		} else {
			dos.writeInt(Integer.reverseBytes(count));
		}
		dos.writeInt(Integer.reverseBytes(0));
		count = 0;
		for(int i = 0; i < hist.length; i++) {
			// Values go out in ascending order because hist is indexed by value minus min. Listing
			// stops after 99 entries so the block stays a fixed 99 words.
			if(hist[i] != 0 && count < 99) {
				count++;
				dos.writeInt(Integer.reverseBytes(i + min));
			}
		}
		// Unused value slots are filled with -1, so every band header is exactly 4 + 99 ints long.
		for(int i = count; i < 99; i++) {
			dos.writeInt(Integer.reverseBytes(-1));
		}
	}
	
	/**
	 * Represents the winds to be supplied to the model
	 */
	public static class Winds {
        private final double windDirection;
        private final double windSpeed;
        
        public Winds(final double windSpeed, final double windDirection) {
            this.windSpeed = windSpeed;
            this.windDirection = windDirection;
        }
        /**
         * @return the windDirection
         */
        public double getWindDirection() {
            return this.windDirection;
        }
        /**
         * @return the windSpeed
         */
        public double getWindSpeed() {
            return this.windSpeed;
        }
	}
	
	/**
	 * Represents a rectangular landscape with all associated data points
	 */
	public static class Landscape {
		/** The width of this landscape */
		private final int width;
		/** The height of this landscape */
		private final int height;
		/** The X value of the bottom left corner */
		private final double minX;
		/** The Y value of the bottom left corner */
		private final double minY;
		/** The X value of the top right corner */
		private final double maxX;
		/** The Y value of the top right corner */
		private final double maxY;
		/** The x resolution */
		private final double resX;
		/** The y resolution */
		private final double resY;
		/** The data points all stored in rectangular format for easy access and export */
		private final LandscapePoint[][] points;
		/** A set of all fuel models in this landscape */
		private final Set<Short> allFuelModels;
		private final short noDataValue;

		private Landscape(final Builder builder) {
			// This wraps the builder's live set, so adding points after build() also changes this
			// view.
			this.allFuelModels = Collections.unmodifiableSet(builder.allFuelModels);
			this.noDataValue = builder.noDataValue;
		    // Bounds come from the raw point coordinates, before the origin is added.
		    Iterator<LandscapePoint> lpi = builder.points.iterator();
		    if (!lpi.hasNext()){
		    	// At least one point is required. Otherwise there are no bounds or resolution to
		    	// derive.
		    	throw new IllegalStateException("Cannot build a Landscape with no data points");
		    }
			LandscapePoint lp = lpi.next();
		    double minX_ = lp.getX();
		    double maxX_ = lp.getX();
		    double minY_ = lp.getY();
		    double maxY_ = lp.getY();
		    while (lpi.hasNext()){
		    	lp = lpi.next();
		    	final double x = lp.getX();
		    	final double y = lp.getY();
		    	if(x < minX_) {
		    		minX_ = x;
		    	} else if (x > maxX_) {
		    		maxX_ = x;
		    	}
		    	if(y < minY_) {
		    		minY_ = y;
        		} else if (y > maxY_) {
        			maxY_ = y;
        		}
		    }
			//find the min resolution of the supplied data
            double minX_next = maxX_;
            double minY_next = maxY_;
		    for(LandscapePoint lp2 : builder.points) {
		    	final double x = lp2.getX();
		    	final double y = lp2.getY();
        		if(x < minX_next && x > minX_) {
        			minX_next = x;
        		}
        		if(y < minY_next && y > minY_) {
        			minY_next = y;
        		}
            }
			// If all points share one coordinate on an axis, no larger value exists and the
			// resolution falls back to 30.
			if(minX_next - minX_ == 0) {
                // If no resolution found, default to 30
                this.resX = 30.0;
            } else {
                this.resX = minX_next - minX_;
            }
			if(minY_next - minY_ == 0) {
                //if no resolution found, default to 30
                this.resY = 30.0;
            } else {
                this.resY = minY_next - minY_;
            }
            //compute the "true" width and height using the resolutions
            this.width  = 1 + (int) Math.ceil((maxX_ - minX_) / resX);
            this.height = 1 + (int) Math.ceil((maxY_ - minY_) / resY);
            //compute the minX with Origin
            this.minX = minX_ + builder.originX;
            this.minY = minY_ + builder.originY;
            // maxX is minX plus the full width in cells, so it sits one cell past the last point's
            // coordinate.
            this.maxX = this.minX + width * resX;
            this.maxY = this.minY + height * resY;
            
            this.points = new LandscapePoint[height][width];
		    
		    // Insert points into the gridded landscape
		    for(LandscapePoint pt : builder.points) {
		    	// Points are snapped to the nearest cell. A later point landing on the same cell
		    	// replaces an earlier one, and a coordinate off the resolution grid is rounded.
		    	final int x = (int) Math.round((pt.x - minX_) / resX);
		    	final int y = (int) Math.round((pt.y - minY_) / resY);
		    	this.points[y][x] = pt;
		    }
		    
		}
		
		public static Builder newBuilder() {
		    return new Builder();
		}

		/**
		 * @return the allFuelModels
		 */
		public Set<Short> getAllFuelModels() {
			return allFuelModels;
		}
		
		/**
		 * Retrieve a point in the rectangular grid
		 */
		public LandscapePoint getPointInGrid(final int x, final int y) {
			// Indexed as [y][x]. A cell no point landed on returns null.
			return this.points[y][x];
		}
		
		/**
		 * Retrieve a point at the specified location in the spatial system of the landscape
		 */
		public LandscapePoint getPoint(final double x, final double y) {
			// Grid indices here are measured from minX and minY, which include the origin. Points
			// were placed relative to the raw minimum. With a non-zero origin, the same coordinate
			// maps to a different cell. An index outside the grid throws
			// ArrayIndexOutOfBoundsException.
			final int gridX = (int) Math.round((x - this.minX) / this.resX);
			final int gridY = (int) Math.round((y - this.minY) / this.resY);
			return this.getPointInGrid(gridX, gridY);
		}
		
		public int getEmptyPointCount(){
			int count = 0;
			for(int y = 0; y < this.height; y++) {
				for(int x = 0; x < this.width; x++) {
					if (this.points[y][x] == null){
						count++;
					}
				}
			}
			return count;
		}
		public short getNoDataValue() {
			return noDataValue;
		}
		/**
		 * @return the width
		 */
		public int getWidth() {
			return width;
		}

		/**
		 * @return the height
		 */
		public int getHeight() {
			return height;
		}

		/**
		 * @return the minX
		 */
		public double getMinX() {
			return minX;
		}

		/**
		 * @return the minY
		 */
		public double getMinY() {
			return minY;
		}

		/**
		 * @return the maxX
		 */
		public double getMaxX() {
			return maxX;
		}


		/**
		 * @return the maxY
		 */
		public double getMaxY() {
			return maxY;
		}


		/**
		 * @return the resX
		 */
		public double getResX() {
			return resX;
		}


		/**
		 * @return the resY
		 */
		public double getResY() {
			return resY;
		}
		
		public static class Builder {
	        /** A set containing all fuel model values which may be present in this landscape */
	        private final Set<Short> allFuelModels = new TreeSet<Short>();
	        private final List<LandscapePoint> points = new ArrayList<>();
	        /**
	         * By default, missing cells are filled with LCP_NO_VALUE in the bands.
	         */
	        private short noDataValue = LCP_NO_VALUE;
	        private double originX = 0d;
	        private double originY = 0d;
			
	        private Builder() {
	            
	        }
	        public void setNoDataValue(short noDataValue){
	        	this.noDataValue = noDataValue;
	        }
	        public void setOrigin(final double originX, final double originY){
	        	this.originX = originX;
		        this.originY = originY;
	        }
			public void addPoint(final LandscapePoint point) {
                // Fuel models are gathered as points are added. A point without a fuel model set
                // could not have been built, because unboxing a null Short throws.
                this.allFuelModels.add(point.getFuelModel());
                this.points.add(point);
            }
			public Landscape build() {
			    return new Landscape(this);
            }
		}
		
		/**
		 * Create an array representing the elevation band
		 * @return A newly built short[]
		 */
		private short[] getElevationBand() {
			// Bands are laid out row-major from y = 0 up, which is the reverse of the row order of
			// the cell data in the file. Only min, max and distinct values are drawn from these
			// bands, so the order does not matter there.
			final short[] result = new short[this.width * this.height];
			int idx = 0;
			for(int y = 0; y < this.height; y++) {
				for(int x = 0; x < this.width; x++) {
					final LandscapePoint lp = this.points[y][x];
					result[idx++] = (lp == null) ? noDataValue : lp.getElevation();
				}
			}
			return result;
		}

		/**
         * Create an array representing the slope band
         * @return A newly built short[]
         */
		private short[] getSlopeBand() {
			final short[] result = new short[this.width * this.height];
            int idx = 0;
            for(int y = 0; y < this.height; y++) {
                for(int x = 0; x < this.width; x++) {
                    final LandscapePoint lp = this.points[y][x];
                    result[idx++] = (lp == null) ? noDataValue : lp.getSlope();
                }
            }
            return result;
		}
		
		/**
         * Create an array representing the aspect band
         * @return A newly built short[]
         */
		private short[] getAspectBand() {
			final short[] result = new short[this.width * this.height];
            int idx = 0;
            for(int y = 0; y < this.height; y++) {
                for(int x = 0; x < this.width; x++) {
                    final LandscapePoint lp = this.points[y][x];
                    result[idx++] = (lp == null) ? noDataValue : lp.getAspect();
                }
            }
            return result;
		}
		
		/**
         * Create an array representing the fuel model band
         * @return A newly built short[]
         */
		private short[] getFuelModelBand() {
			final short[] result = new short[this.width * this.height];
            int idx = 0;
            for(int y = 0; y < this.height; y++) {
                for(int x = 0; x < this.width; x++) {
                    final LandscapePoint lp = this.points[y][x];
                    result[idx++] = (lp == null) ? noDataValue : lp.getFuelModel();
                }
            }
            return result;
		}
		
		/**
         * Create an array representing the canopy cover band
         * @return A newly built short[]
         */
		private short[] getCanopyCoverBand() {
			final short[] result = new short[this.width * this.height];
            int idx = 0;
            for(int y = 0; y < this.height; y++) {
                for(int x = 0; x < this.width; x++) {
                    final LandscapePoint lp = this.points[y][x];
                    result[idx++] = (lp == null) ? noDataValue : lp.getCanopyCover();
                }
            }
            return result;
		}
		
		/**
         * Create an array representing the canopy height band
         * @return A newly built short[]
         */
		private short[] getCanopyHeightBand() {
			final short[] result = new short[this.width * this.height];
            int idx = 0;
            for(int y = 0; y < this.height; y++) {
                for(int x = 0; x < this.width; x++) {
                    final LandscapePoint lp = this.points[y][x];
                    result[idx++] = (lp == null) ? noDataValue : lp.getCanopyHeight();
                }
            }
            return result;
		}
		
		/**
         * Create an array representing the canopy base height band
         * @return A newly built short[]
         */
		private short[] getCanopyBaseHeightBand() {
			final short[] result = new short[this.width * this.height];
            int idx = 0;
            for(int y = 0; y < this.height; y++) {
                for(int x = 0; x < this.width; x++) {
                    final LandscapePoint lp = this.points[y][x];
                    result[idx++] = (lp == null) ? noDataValue : lp.getCanopyBaseHeight();
                }
            }
            return result;
		}
		
		/**
         * Create an array representing the bulk density band
         * @return A newly built short[]
         */
		private short[] getCanopyBulkDensityBand() {
			final short[] result = new short[this.width * this.height];
            int idx = 0;
            for(int y = 0; y < this.height; y++) {
                for(int x = 0; x < this.width; x++) {
                    final LandscapePoint lp = this.points[y][x];
                    result[idx++] = (lp == null) ? noDataValue : lp.getCanopyBulkDensity();
                }
            }
            return result;
		}
	}
	
	public static class LandscapePoint {
		private short elevation;
		private short slope;
		private short aspect;
		private short fuelModel;
		private short canopyCover;
		private short canopyHeight;
		private short canopyBaseHeight;
		private short canopyBulkDensity;
		private double x;
		private double y;

		private LandscapePoint(final Builder builder)  {
            // Each boxed builder field is unboxed here, so build() throws NullPointerException if
            // any of the eight values or x and y was never set.
            super();
            this.x = builder.x;
            this.y = builder.y;
            this.elevation = builder.elevation;
            this.slope = builder.slope;
            this.aspect = builder.aspect;
            this.fuelModel = builder.fuelModel;
            this.canopyCover = builder.canopyCover;
            this.canopyHeight = builder.canopyHeight;
            this.canopyBaseHeight = builder.canopyBaseHeight;
            this.canopyBulkDensity = builder.canopyBulkDensity;

        }
		
		public static Builder newBuilder(){
		    return new Builder();
		}

        /**
		 * @return the elevation
		 */
		public short getElevation() {
			return elevation;
		}

		/**
		 * @return the slope
		 */
		public short getSlope() {
			return slope;
		}

		/**
		 * @return the aspect
		 */
		public short getAspect() {
			return aspect;
		}

		/**
		 * @return the fuelModel
		 */
		public short getFuelModel() {
			return fuelModel;
		}

		/**
		 * @return the canopyCover
		 */
		public short getCanopyCover() {
			return canopyCover;
		}

		/**
		 * @return the canopyHeight
		 */
		public short getCanopyHeight() {
			return canopyHeight;
		}

		/**
		 * @return the canopyBaseHeight
		 */
		public short getCanopyBaseHeight() {
			return canopyBaseHeight;
		}

        public short getCanopyBulkDensity() {
            return this.canopyBulkDensity;
        }

        public double getX() {
            return this.x;
        }
        public double getY() {
            return this.y;
        }
        
        /**
         * Fields are boxed so that an unset value stays null rather than defaulting to 0.
         */
        public static final class Builder {
            private Short elevation;
            private Short slope;
            private Short aspect;
            private Short fuelModel;
            private Short canopyCover;
            private Short canopyHeight;
            private Short canopyBaseHeight;
            private Short canopyBulkDensity;
            private Double x;
            private Double y;
            
            private Builder(){
                
            }
            public LandscapePoint build(){
                return new LandscapePoint(this);
            }
            
            public void setElevation(final short elevation) {
                this.elevation = elevation;
            }
            public void setSlope(final short slope) {
                this.slope = slope;
            }
            public void setAspect(final short aspect) {
                this.aspect = aspect;
            }
            public void setFuelModel(final short model) {
                this.fuelModel = model;
            }
            public void setCanopyCover(final short canopyCover) {
                this.canopyCover = canopyCover;
            }
            public void setCanopyHeight(final short canopyHeight) {
                this.canopyHeight = canopyHeight;
            }
            public void setCanopyBulkDensity(final short canopyBulkDensity) {
                this.canopyBulkDensity = canopyBulkDensity;
            }
            public void setCanopyBaseHeight(final short canopyBaseHeight) {
                this.canopyBaseHeight = canopyBaseHeight;
            }
            public void setX(final double x) {
                this.x = x;
            }
            public void setY(final double y) {
                this.y = y;
            }
        }
        
		public @Override String toString() {
			return "[ele:" + getElevation() + " slp:" + getSlope() + " asp:" + getAspect() 
			 + " mod:" + getFuelModel() + " c-c:" + getCanopyCover()
			 + " c-h:" + getCanopyHeight() + " c-bh:" +  getCanopyBaseHeight()
			 + " c-bd:" +  getCanopyBulkDensity() + "]";
		}
	}
	
	/**
	 * All moistures default to 0 until set.
	 */
	public static class MoisturePoint {
		private short moisture1hr;
		private short moisture10hr;
		private short moisture100hr;
		private short moistureLiveHerb;
		private short moistureLiveWoody;
		/**
		 * @return the moisture1hr
		 */
		public short getMoisture1hr() {
			return moisture1hr;
		}
		/**
		 * @return the moisture10hr
		 */
		public short getMoisture10hr() {
			return moisture10hr;
		}
		/**
		 * @return the moisture100hr
		 */
		public short getMoisture100hr() {
			return moisture100hr;
		}
		/**
		 * @return the moistureLiveHerb
		 */
		public short getMoistureLiveHerb() {
			return moistureLiveHerb;
		}
		/**
		 * @return the moistureLiveWoody
		 */
		public short getMoistureLiveWoody() {
			return moistureLiveWoody;
		}
		
		public void setMoisture1hr(short mois) {
			this.moisture1hr = mois;
		}
		public void setMoisture10hr(short mois) {
			this.moisture10hr = mois;
		}
		public void setMoisture100hr(short mois) {
			this.moisture100hr = mois;
		}
		public void setMoistureLiveHerb(short mois) {
			this.moistureLiveHerb = mois;
		}
		public void setMoistureLiveWoody(short mois) {
			this.moistureLiveWoody = mois;
		}
	}
}
