/*
 * Holds app-wide game state shared with the game screen: the level file list, the sound setting,
 * the solved-level record and a connectivity checker, all set up once when the process starts.
 * Solved status for each level is stored in private preferences under the key "LEVEL_" plus the
 * level number, as "Y" or "N".
 */
package com.pelrivex.findthedifference;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import v1.ConnectivityChecker;

public class MyApplication extends Application{
    
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    boolean soundEnabled;
    int[] solvedLevels;
    ConnectivityChecker connectivityChecker;
    boolean adsEnabled = true;
    int solvedTotal = 0 ;
    ArrayList<String> levelFiles = new ArrayList<>();


    public String getLevelStatus(int level)
    {
        // A level that was never marked solved reads as "N".
        return prefs.getString("LEVEL_" + String.valueOf(level), "N");
    }

    public void markLevelSolved(int level)
    {
        // One editor created in onCreate is reused for every write, and commit writes the change
        // to disk before returning.
        prefsEditor.putString("LEVEL_" + String.valueOf(level), "Y");
        prefsEditor.commit();
    }

    @Override
    public void onCreate() {
        
        super.onCreate();



        // Preferences and the editor must exist before any level status is read or written, which
        // onCreate guarantees since it runs before any activity.
        prefs = getBaseContext().getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();


        connectivityChecker = new ConnectivityChecker(this.getBaseContext());
    }

}
