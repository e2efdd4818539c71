/*
 * Stores two sets of ids, one for categories and one for places, in the app's default shared
 * preferences as string sets, converting them to and from Long. One instance is shared, and it
 * keeps the preferences of the first context it was given.
 */
package net.lorriza.myfavoriteplaces.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class PreferencesAppManager {

    private static final String PREFERENCES_VIEW_CATEGORIES = "viewCategories";
    private static final String PREFERENCES_VIEW_PLACES = "viewPlaces";

    private static PreferencesAppManager instance;

    private final SharedPreferences appPreferences;

    private PreferencesAppManager(Context context) {
        this.appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PreferencesAppManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesAppManager(context);
        }
        return instance;
    }

    /**
     * A missing key yields an empty set. Each stored string must parse as a long, which holds for
     * values written by setCategories.
     */
    public Set<Long> getCategories() {
        Set<String> strings = this.appPreferences.getStringSet(PREFERENCES_VIEW_CATEGORIES, new HashSet<>());
        Set<Long> ids = new HashSet<>();
        for (String value : strings) {
            ids.add(Long.parseLong(value));
        }
        return ids;
    }

    /**
     * Null ids are dropped, and commit replaces the whole stored set synchronously.
     */
    public void setCategories(Set<Long> ids) {
        Set<String> strings = new HashSet<>();
        for (Long id : ids) {
            if (id != null) {
                strings.add(id.toString());
            }
        }
        SharedPreferences.Editor editor = this.appPreferences.edit();
        editor.putStringSet(PREFERENCES_VIEW_CATEGORIES, strings);
        editor.commit();
    }

    /**
     * Same conversion as getCategories, applied to the place ids key.
     */
    public Set<Long> getPlaces() {
        Set<String> strings = this.appPreferences.getStringSet(PREFERENCES_VIEW_PLACES, new HashSet<>());
        Set<Long> ids = new HashSet<>();
        for (String value : strings) {
            ids.add(Long.parseLong(value));
        }
        return ids;
    }

    /**
     * Same as setCategories: nulls are skipped and the whole set is replaced synchronously.
     */
    public void setPlaces(Set<Long> ids) {
        Set<String> strings = new HashSet<>();
        for (Long id : ids) {
            if (id != null) {
                strings.add(id.toString());
            }
        }
        SharedPreferences.Editor editor = this.appPreferences.edit();
        editor.putStringSet(PREFERENCES_VIEW_PLACES, strings);
        editor.commit();
    }

}
