/*
 * Declares a Retrofit GET call to the directions JSON path, passing units, origin, destination and
 * travel mode as query parameters and returning the body as an Example.
 */
package com.ixlavel.MapsDistanceCalculateLibrary;

import com.ixlavel.MapsDistanceCalculateLibrary.POJO.Example;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

public interface RetrofitMaps 		{
	@GET("api/directions/json?key=YOUR_MAPS_API_KEY")
	Call<Example> getDistanceDuration(@Query("units") String units, @Query("origin") String origin, @Query("destination") String destination, @Query("mode") String mode);
}
