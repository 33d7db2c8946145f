/*
 * One leg of a route, with its distance and duration objects as parsed.
 */
package com.ixlavel.MapsDistanceCalculateLibrary.POJO;

public class Leg {
    private Distance distance;
    private Duration duration;

    public Distance getDistance() {
        return distance;
    }

    public Duration getDuration() {
        return duration;
    }
}
