/*
 * Stores the saved colors as one JSON array of ints under KEY_COLORS, in the same preferences file
 * StartActivity uses. Each add or delete reads the whole list, changes it and writes it back with
 * apply().
 */
package com.cymetra.pipetteplus;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ColorHelper {
    public final static String TAG = "ColorHelper";

    public static ArrayList<Integer> getColorList(Context context) {
        Log.d(TAG, "Returning colorlist");
        ArrayList<Integer> colorlist = new ArrayList<Integer>();
        SharedPreferences prefs = context.getSharedPreferences("com.cymetra.pipette.KEY_NAME", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<Integer>>(){}.getType();
        // An absent key yields "", which Gson parses to null.
        colorlist = gson.fromJson(prefs.getString("com.cymetra.pipette.KEY_COLORS", ""), listType);
        if(colorlist == null) {
            Log.d(TAG, "No colorlist found, creating new one");
            // Stores "[]" and reads again; apply() updates the in-memory preferences at once, so
            // the second call finds the empty list and does not recurse further.
            saveColorList(context, new ArrayList<Integer>());
            colorlist = getColorList(context);
        } else {
            Log.d(TAG, "Found colorlist, returning");
        }
        return colorlist;
    }

    public static void saveColorList(Context context, ArrayList<Integer>colorlist) {
        Log.d(TAG, "Saving colors");
        Gson gson = new Gson();
        SharedPreferences prefs = context.getSharedPreferences("com.cymetra.pipette.KEY_NAME", Context.MODE_PRIVATE);
        String str = gson.toJson(colorlist);
        prefs.edit().putString("com.cymetra.pipette.KEY_COLORS", str).apply();
        Log.d(TAG, "Saved colors: " + str);
    }

    public static void addColor(Context context, int color) {
        ArrayList<Integer> colorlist = ColorHelper.getColorList(context);
        colorlist.add(color);
        ColorHelper.saveColorList(context, colorlist);
    }

    public static void deleteColor(Context context, int index) {
        ArrayList<Integer> colorlist = ColorHelper.getColorList(context);
        // Removes by position because index is an int; an index outside the list throws
        // IndexOutOfBoundsException and nothing is saved.
        colorlist.remove(index);
        ColorHelper.saveColorList(context, colorlist);
    }
}
