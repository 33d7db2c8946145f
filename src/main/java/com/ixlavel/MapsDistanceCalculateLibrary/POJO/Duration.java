/*
 * A leg's duration as readable text; Gson fills text by its field name.
 */
package com.ixlavel.MapsDistanceCalculateLibrary.POJO;

public class Duration {
    private String text;

    public String getText() {
        return text;
    }
}
