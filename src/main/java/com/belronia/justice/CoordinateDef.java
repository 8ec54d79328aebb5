package com.belronia.justice;

import com.google.common.collect.ImmutableMap;

/**
 * Immutable coordinate: X and Y are always present, and other dimensions are stored under
 * upper-case names.
 */
public final class CoordinateDef {
    private final ImmutableMap<String, Double> coordMap;
    private final String wkt;
    
    private CoordinateDef(Builder builder){
        this.coordMap = builder.coordMap.buildKeepingLast();
        this.wkt = builder.wkt;
    }
    
    /**
     * Well Known Text for the CoordinateReferenceSystem of this Coordinate
     * @return any non-null, non-empty Well Known Text string
     */
    public String getWkt(){
        return wkt;
    }
    
    /**
     * The x coordinate value
     * @return the x value
     */
    public double getX(){
        // Unboxing a missing key would throw, but build() always puts X and Y.
        return coordMap.get("X");
    }
    
    /**
     * The y coordinate value
     * @return the y value
     */
    public double getY(){
        return coordMap.get("Y");
    }
    
    /**
     * Get the coordinate for the specified dimension
     * @param dimension the name / key of the dimension of this coordinate (case-insensitive)
     * @return the value of that dimension
     */
    public double get(String dimension){
        // A dimension that was never set gives a null, and unboxing it here throws
        // NullPointerException.
        return coordMap.get(dimension.toUpperCase());
    }
    
    /**
     * Create a builder to create new coordinate definitions
     * 
     * <pre>
     * {@code
     * 
     * CoordinateDef coord = CoordinateDef.newBuilder()
     *                                     .setX(0)
     *                                     .setY(0)
     *                                     .setWkt("GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\"...")
     *                                     .build();
     * 
     * CoordinateDef coord = CoordinateDef.newBuilder()
     *                                     .setDimension("X", 0)
     *                                     .setDimension("Y", 0)
     *                                     .setWkt("GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\"...")
     *                                     .build(); 
     *                                     
     * CoordinateDef coord = CoordinateDef.newBuilder()
     *                                     .fromLatitudeLongitude(latitude, longitude)
     *                                     .build();
     *                                     
     * }
     * </pre>
     * 
     * @return a builder for creating X,Y coordinate sets
     */
    public static Builder newBuilder(){
        return new Builder();
    }
    
    public static class Builder{
        Double x;
        Double y;
        /**
         * Built with buildKeepingLast(), so setting the same extra dimension twice, or calling
         * build() twice, keeps the last value put for each key.
         */
        ImmutableMap.Builder<String, Double> coordMap = ImmutableMap.builder();
        String wkt;
        
        private Builder(){}
        
        public Builder setWkt(String wkt){
            Validator.notEmpty(wkt, "wkt");
            this.wkt = wkt;
            return this;
        }
        
        public Builder setX(double x){
            this.x = x;
            return this;
        }
        
        public Builder setY(double y){
            this.y = y;
            return this;
        }
        
        /**
         * Longitude is x and latitude is y. This also replaces any WKT set earlier with the WGS 84
         * text below.
         */
        public Builder fromLatitudeLongitude(double latitude, double longitude){
            this.x = longitude;
            this.y = latitude;
            this.wkt = "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\","
                                    + "6378137,298.257223563,AUTHORITY[\"EPSG\",\"7030\"]],AUTHORITY[\"EPSG\",\"6326\"]],"
                                    + "PRIMEM[\"Greenwich\",0,AUTHORITY[\"EPSG\",\"8901\"]],UNIT[\"degree\",0.01745329251994328,"
                                    + "AUTHORITY[\"EPSG\",\"9122\"]],AUTHORITY[\"EPSG\",\"4326\"]]";
            return this;
        }
        
        public Builder setDimension(String dimension, double value){
            // X and Y are kept apart from the map, so setting them again overrides the earlier
            // value instead of duplicating a key.
            if( "X".equals(dimension.toUpperCase()) ){
                setX(value);
            }
            else if( "Y".equals(dimension.toUpperCase()) ){
                setY(value);
            }
            else{
                coordMap.put(dimension.toUpperCase(), value);
            }
            return this;
        }
        
        public CoordinateDef build(){
            // WKT is required; without it nothing is built.
            Validator.notEmpty(wkt, "wkt");
            if( x != null && y != null ){
                coordMap.put("X", x);
                coordMap.put("Y", y);
                return new CoordinateDef( this );
            }
            else {
                throw new IllegalStateException("A coordinate without an X,Y value is not supported");
            }
        }
    }

}
