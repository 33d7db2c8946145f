/*
 * One route, holding its legs in the order the JSON lists them.
 */
package com.ixlavel.MapsDistanceCalculateLibrary.POJO;

import java.util.List;

public class Route {
    private List<Leg> legs;

    public List<Leg> getLegs() {
        return legs;
    }
}
