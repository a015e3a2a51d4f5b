/*
 * Builds the sound list for MainActivity: titles from a string array are tidied, paired by index
 * with the raw resources found by reflection, and sorted for display. The title maps let later
 * taps turn a shown title back into a raw resource id or name, so setListView must come before
 * addSoundsToList, and lookups only work after it.
 */
package com.galtania.animals;

import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ListController {
    private HashMap<String, Integer> resourceIdMap;
    private HashMap<String, String> resourceNameMap;
    private String[] animals;
    private ArrayList<String> valuesApp = new ArrayList<>();
    private MainActivity activity;
    private final Field[] rawFields;
    private ListView listView;

    ListController(MainActivity activity) {
        this.activity = activity;
        rawFields = R.raw.class.getFields();
    }

    void setListView(ListView listView) {
        this.listView = listView;
    }

    void addSoundsToList() {
        animals = activity.getResources().getStringArray(R.array.animals);
        for (String animal : animals) {
            // Capitalises the first letter, lowercases the rest and turns underscores into spaces,
            // so "BIG_CAT" becomes "Big cat"; an empty entry would make substring throw.
            animal = animal.substring(0, 1).toUpperCase() + animal.substring(1).toLowerCase();
            animal = animal.replace("_", " ");
            valuesApp.add(animal);
        }
        configureListView();
    }

    private void configureListView() {
        listView.setClickable(false);
        listView.setOnItemClickListener(null);


        // Map each title to the raw resource at the same position
        resourceIdMap = new HashMap<>();
        resourceNameMap = new HashMap<>();

        // The i-th title is paired with the i-th field of R.raw, so the array order decides which
        // sound each title gets, and there must be at least as many raw fields as titles.
        for (int i = 0; i < valuesApp.size(); i++) {
            String song = valuesApp.get(i);
            int resourceId = getResourceIdByPosition(i);
            resourceIdMap.put(song, resourceId);
            String  resourceName = rawFields[i].getName();
            resourceNameMap.put(song, resourceName);
        }

        // Sorting comes after the maps are filled, so their keys stay right whatever order the
        // rows take.
        Collections.sort(valuesApp);

        StableArrayAdapter arrayAdapter = new StableArrayAdapter(activity, valuesApp);

        listView.setAdapter(arrayAdapter);
    }

    private int getResourceIdByPosition(int position) {
        String fileName = rawFields[position].getName();
        return activity.getResources().getIdentifier(fileName, "raw", activity.getPackageName());
    }

    /**
     * An unknown title gets null from the map, and unboxing it to int throws.
     */
    int getResourceIdByName(String title) {
        return resourceIdMap.get(title);
    }

    String getResourceName(String animalName) {
        return resourceNameMap.get(animalName);
    }
}
