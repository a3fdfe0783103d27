/*
 * Holds one process-wide EventDbHelper, created by the first init call that receives a non-null
 * context; later init calls keep the existing helper, and getInstance only logs a warning and
 * returns null while init has not succeeded.
 */
package com.npaw.youbora.lib6.persistence;

import android.content.Context;

import com.npaw.youbora.lib6.YouboraLog;
import com.npaw.youbora.lib6.persistence.helper.EventDbHelper;

/**
 * Owner of the application's Database Instance
 */
public class AppDatabaseSingleton {
    private static EventDbHelper dbHelper;
    /**
     * Set to true only at the moment the helper is created.
     */
    public static boolean initCalled=false;

    /**
     * Returns the database Helper, init has to be called first
     **/
    public static EventDbHelper getInstance() {
        if(!initCalled){
            YouboraLog.warn("AppDatabaseSingleton.Init(context) has to be called first with a valid " +
                    "context in order to get Instance");
        }
        return dbHelper;
    }

    //*Private Constructor
    private AppDatabaseSingleton() {}

    public static void init(Context context) {
        if (dbHelper == null){
            // A null context leaves both fields unset, so a later call with a valid context can
            // still initialize.
            if(context==null){
                YouboraLog.error("Context can't be null");
                return;
            }
            dbHelper = new EventDbHelper(context);
            initCalled=true;
        }

    }
}
