package com.ixlavel.Model;

/**
 * A vehicle type of the rate card. Registration_page only declares a list of them, so it holds no
 * members yet.
 */
public class VehicleType {
}
