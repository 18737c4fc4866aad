package com.jalnetec.nb.data;

/**
 * A vendor's overall rating: the average and how many ratings it is made of.
 */
public class Rating {
    private double averageRating;
    private long ratingCount;

    public Rating(double averageRating, long ratingCount) {
        this.averageRating = averageRating;
        this.ratingCount = ratingCount;
    }

    public double getAverageRating() { return averageRating; }

    public long getRatingCount() { return ratingCount; }
}
