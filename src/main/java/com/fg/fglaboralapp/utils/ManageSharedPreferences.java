/*
 * Stores and reads the session data (name, matricula, user and password, keep-logged flag, version
 * and two timestamps) in the private "fg" SharedPreferences file. Every method first fetches the
 * preferences again from the Context it is given, so the methods need no setup and can be called
 * in any order. Getters return null, or false for keepLogged, when nothing was stored under their
 * key. The two timestamps are written as formatted strings and are read back as those same
 * strings, not as Date objects.
 */
package com.fg.fglaboralapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ManageSharedPreferences {

    //region ---------------------------- Variables de Clase -----------------------------

    private static final String PREFS_NAME = "fg";
    /**
     * Shared by all methods and overwritten at the start of each one; no method depends on the
     * value a previous call left here.
     */
    private static SharedPreferences sp;

    //endregion

    //region --------------------------------- Get ---------------------------------

    public static String getNombre(Context c) {
        sp = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString("nombre", null);
    }

    public static String getMatricula(Context c) {
        sp = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString("matricula", null);
    }

    public static String getUser(Context c) {
        sp = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString("user", null);
    }

    public static String getPassword(Context c) {
        sp = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString("password", null);
    }

    public static boolean getKeepLogged(Context c) {
        sp = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean("keepLogged", false);
    }

    public static String getVersion(Context c) {
        sp = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString("version", null);
    }

    //endregion

    //region --------------------------------- Set ---------------------------------

    public static void setUser(Context c, String user, String password) {
        sp = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Each put is committed on its own through the same editor, so the user is already saved
        // before the password write runs.
        editor.putString("user", user).commit();
        editor.putString("password", password).commit();
    }

    public static void setDatos(Context c, String nombre, String matricula) {
        sp = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // As in setUser, nombre is committed before matricula is written.
        editor.putString("nombre", nombre).commit();
        editor.putString("matricula", matricula).commit();
    }

    public static void setKeepLogged(Context c, boolean keepLogged) {
        sp = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean("keepLogged", keepLogged).commit();
    }

    public static void setLastSync(Context c, Date date) {
        sp = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (date != null) {
            // Uses hyphens and a 24-hour clock, unlike the slash-separated format in FormatDates,
            // so the two string forms are not interchangeable.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String currentData = sdf.format(date);
            editor.putString("syncDate", currentData).commit();
        } else {
            // A null date stores null under syncDate, so getLastSync returns null again
            // afterwards.
            editor.putString("syncDate", null).commit();
        }
    }

    public static void setVersion(Context c, String version) {
        sp = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().putString("version", version).commit();
    }

    //endregion
    public static String getLastSync(Context c) {
        // Returns the exact string written by setLastSync in its dd-MM-yyyy HH:mm:ss pattern, or
        // null if none was stored.
        sp = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString("syncDate", null);
    }

    /**
     * Same format and null handling as setLastSync, but it writes the separate getDate key, so the
     * two timestamps are tracked independently.
     */
    public static void setLastGet(Context c, Date date) {
        sp = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String currentData = sdf.format(date);
            editor.putString("getDate", currentData).commit();
        } else {
            editor.putString("getDate", null).commit();
        }
    }

    public static String getLastGet(Context c) {
        sp = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString("getDate", null);
    }
}
