// Stand-in for the Baidu map SDK: the place data the location and search stand-ins answer from, read from
// baidu_places.csv (name, address, tags, latitude, longitude, province, city, district).
package com.baidu.mapapi.model;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Places {
    public static List<String[]> all;

    public static synchronized List<String[]> all() {
        if (all == null) {
            all = new ArrayList<String[]>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    Places.class.getResourceAsStream("/baidu_places.csv"), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        all.add(line.split(",", -1));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("place data missing", e);
            }
        }
        return all;
    }

    public static LatLng point(String[] place) {
        return new LatLng(Double.parseDouble(place[3]), Double.parseDouble(place[4]));
    }

    /** The places nearest to the point, nearest first, at most max of them. */
    public static List<String[]> nearest(final LatLng point, int max) {
        List<String[]> sorted = new ArrayList<String[]>(all());
        Collections.sort(sorted, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return Double.compare(distance(point, point(a)), distance(point, point(b)));
            }
        });
        return sorted.subList(0, Math.min(max, sorted.size()));
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
