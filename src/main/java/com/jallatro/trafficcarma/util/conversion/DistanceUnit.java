/*
 * Converts distances between meters and miles with one meters-per-mile factor, and each constant
 * overrides all three methods. convert(amount, from) asks the source unit to express the amount in
 * the receiving unit, so METERS.convert(1, MILES) calls MILES.toMeters(1) and yields 1609.344.
 */
package com.jallatro.trafficcarma.util.conversion;

public enum DistanceUnit {

    METERS {
        @Override
        public double convert(double amount, DistanceUnit distanceUnit) {
            return distanceUnit.toMeters(amount);
        }

        @Override
        public double toMiles(double amount) {
            // Example: 3218.688 / 1609.344 gives 2 miles.
            return amount / METERS_PER_MILE;
        }

        @Override
        public double toMeters(double amount) {
            return amount;
        }
    },

    MILES {
        @Override
        public double convert(double amount, DistanceUnit distanceUnit) {
            return distanceUnit.toMiles(amount);
        }

        @Override
        public double toMiles(double amount) {
            return amount;
        }

        @Override
        public double toMeters(double amount) {
            return amount * METERS_PER_MILE;
        }
    },

    ;

    private static final double METERS_PER_MILE = 1609.344;

    /**
     * Every constant here overrides these methods, so the base bodies are never reached.
     */
    public double convert(double amount, DistanceUnit distanceUnit) {
        throw new AbstractMethodError();
    }

    public double toMiles(double amount) {
        throw new AbstractMethodError();
    }

    public double toMeters(double amount) {
        throw new AbstractMethodError();
    }
}
