/*
 * Turns a geocode JSON response into a list of maps, one per entry of the results array. Each map
 * has the keys formatted_address, lat and lng, all as strings. parse passes the array to
 * parseAddresses, which calls parseAddress for each element. Errors are printed and never thrown.
 */
package com.nh.tadu.maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodeJSONParser {

    private HashMap<String, String> parseAddress(JSONObject jsonData) {
        final HashMap<String, String> placeData = new HashMap<>();
        // Used when formatted_address is missing or JSON null.
        String placeAddress = "-NA-";
        String latitude = "";
        String longitude = "";
        try {
            // Extracting Place formatted address, if available
            if (!jsonData.isNull("formatted_address")) {
                placeAddress = jsonData.getString("formatted_address");
            }
            // Extracting latitude
            latitude = jsonData.getJSONObject("geometry")
                    .getJSONObject("location").getString("lat");
            // Extracting longitude
            longitude = jsonData.getJSONObject("geometry")
                    .getJSONObject("location").getString("lng");
            // All three puts come after every read, so a result without geometry.location gives an
            // empty map, not a partial one.
            placeData.put("formatted_address", placeAddress);
            placeData.put("lat", latitude);
            placeData.put("lng", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return placeData;
    }

    private List<HashMap<String, String>> parseAddresses(JSONArray jsonArray) {
        final int count = jsonArray.length();
        final List<HashMap<String, String>> addressesList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            try {
                // Empty maps from bad entries are still added, so the list has one entry per
                // result.
                addressesList.add(parseAddress((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return addressesList;
    }

    /**
     * Method to parse the google geocode json data
     */
    public List<HashMap<String, String>> parse(JSONObject jObject) {
        JSONArray jPlaces = new JSONArray();
        try {
            // If results is missing or not an array, the empty array stays and parse returns an
            // empty list.
            jPlaces = jObject.getJSONArray("results");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return parseAddresses(jPlaces);
    }
}
