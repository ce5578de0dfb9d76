/*
 * Gson-shaped geolocation context whose payload has an altitude, a coordinate and a timestamp. The
 * nested beans are created eagerly, so ContextPool can write their fields in place without null
 * checks. Numeric values start at zero, and the timestamp stays null until it is set.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.context;

public class Geolocation extends LPAVSContext {

    /**
     * Created eagerly, so getPayload returns null only after setPayload has been given null.
     */
    private PayloadBean payload = new PayloadBean();

    public PayloadBean getPayload() {
        return payload;
    }

    public void setPayload(PayloadBean payload) {
        this.payload = payload;
    }

    public static class PayloadBean {
        /**
         * altitude : {"accuracyInMeters":0,"altitudeInMeters":0}
         * coordinate : {"accuracyInMeters":0,"latitudeInDegrees":0,"longitudeInDegrees":0}
         */
        private AltitudeBean altitude = new AltitudeBean();
        private CoordinateBean coordinate = new CoordinateBean();
        /**
         * Null until ContextPool.updateStates writes the formatted local time into it.
         */
        private String timestamp;

        public AltitudeBean getAltitude() {
            return altitude;
        }

        public void setAltitude(AltitudeBean altitude) {
            this.altitude = altitude;
        }

        public CoordinateBean getCoordinate() {
            return coordinate;
        }

        public void setCoordinate(CoordinateBean coordinate) {
            this.coordinate = coordinate;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * Degrees and accuracy default to zero. ContextPool treats a latitude and longitude that
         * are both zero as no location and drops this context from its list.
         */
        public static class CoordinateBean {
            /**
             * accuracyInMeters : 0
             * latitudeInDegrees : 0
             * longitudeInDegrees : 0
             */
            private double accuracyInMeters;
            private double latitudeInDegrees;
            private double longitudeInDegrees;

            public double getAccuracyInMeters() {
                return accuracyInMeters;
            }

            public void setAccuracyInMeters(double accuracyInMeters) {
                this.accuracyInMeters = accuracyInMeters;
            }

            public double getLatitudeInDegrees() {
                return latitudeInDegrees;
            }

            public void setLatitudeInDegrees(double latitudeInDegrees) {
                this.latitudeInDegrees = latitudeInDegrees;
            }

            public double getLongitudeInDegrees() {
                return longitudeInDegrees;
            }

            public void setLongitudeInDegrees(double longitudeInDegrees) {
                this.longitudeInDegrees = longitudeInDegrees;
            }
        }

        /**
         * Altitude and its accuracy in meters. ContextPool always sets accuracyInMeters here to
         * zero, and it leaves altitudeInMeters at zero when manual coordinates are used.
         */
        public static class AltitudeBean {
            /**
             * accuracyInMeters : 0
             * altitudeInMeters : 0
             */

            private double accuracyInMeters;
            private double altitudeInMeters;

            public double getAccuracyInMeters() {
                return accuracyInMeters;
            }

            public void setAccuracyInMeters(double accuracyInMeters) {
                this.accuracyInMeters = accuracyInMeters;
            }

            public double getAltitudeInMeters() {
                return altitudeInMeters;
            }

            public void setAltitudeInMeters(double altitudeInMeters) {
                this.altitudeInMeters = altitudeInMeters;
            }
        }
    }
}
