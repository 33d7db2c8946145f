/*
 * No field has a setter, so a listed ride changes only by building a new one.
 */
package com.ixlavel.helper;

/**
 * One completed ride as History_fragment lists it. Every value is kept as the server sent it.
 */
public class Details {
    /**
     * Amount and distance stay strings, so any sum needs parsing by the reader.
     */
    private String total_amount;
    private String total_distance;
    private String source_address;
    private String destination_address;
    private String date;
    private String rating;
    private String username;

    /**
     * All seven arguments are strings, so swapping two still compiles; keep the order amount,
     * distance, source, destination, date, rating, username.
     */
    public Details(String total_amount, String total_distance, String source_address, String destination_address, String date, String rating, String username) {
        this.total_amount = total_amount;
        this.total_distance = total_distance;
        this.source_address = source_address;
        this.destination_address = destination_address;
        this.date = date;
        this.rating = rating;
        this.username = username;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public String getTotal_distance() {
        return total_distance;
    }

    public String getSource_address() {
        return source_address;
    }

    public String getDestination_address() {
        return destination_address;
    }

    public String getDate() {
        return date;
    }

    public String getRating() {
        return rating;
    }

    public String getUsername() {
        return username;
    }
}
