package com.zentalia.lpvr.lpvrbean.interfaces.templateruntime;

/** The destination of a SetDestination directive, as its payload names it. */
public class DestinationBean {
    public CoordinateBean coordinate;
    public String name;
    public String singleLineDisplayAddress;
    public String multipleLineDisplayAddress;

    public static class CoordinateBean {
        public double latitudeInDegrees;
        public double longitudeInDegrees;
    }
}
