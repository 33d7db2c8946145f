/*
 * Top of the parsed answer; Gson leaves routes null when the JSON has no routes field.
 */
package com.ixlavel.MapsDistanceCalculateLibrary.POJO;

import java.util.List;

/**
 * The directions service answer as Retrofit's Gson converter reads it: the routes with their legs.
 */
public class Example {
    private List<Route> routes;

    public List<Route> getRoutes() {
        return routes;
    }
}
