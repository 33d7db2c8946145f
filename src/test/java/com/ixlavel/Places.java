/*
 * Replaces Geocoder with a version whose reverse lookups all return one shared list, set by
 * answer() and emptied by reset(). Its lookups by name always return an empty list.
 */
package com.ixlavel;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The device's geocoder: Robolectric's keeps its answers per instance, and the app makes a new
 * one each time; it finds no place by name (Robolectric's waits 15 s for an answer that never comes).
 */
@Implements(Geocoder.class)
public class Places {
    static List<Address> found = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        // The same static list for every Geocoder instance, so an answer set before the app
        // creates one still reaches it.
        return found;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        return List.of();
    }

    @Resetter
    public static void reset() {
        found = new ArrayList<>();
    }

    static void answer(String line) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        found = List.of(address);
    }
}
