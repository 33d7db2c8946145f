/*
 * A leg's distance as readable text; Gson fills text by its field name.
 */
package com.ixlavel.MapsDistanceCalculateLibrary.POJO;

public class Distance {
    private String text;

    public String getText() {
        return text;
    }
}
