/*
 * Wraps EventDAOImpl calls so that each query runs on a newly started thread and hands its result
 * to the given QuerySuccessListener. One of the initDatabase overloads must run first; both take
 * the shared helper from AppDatabaseSingleton. Every query method checks that helper and, while it
 * is null, starts no thread and never calls the listener. Results are delivered on the worker
 * thread, not on the caller's thread. The two listener lists are only added to and removed from in
 * this class.
 */
package com.npaw.youbora.lib6.persistence;

import android.content.Context;

import com.npaw.youbora.lib6.YouboraLog;
import com.npaw.youbora.lib6.persistence.dao.EventDAOImpl;
import com.npaw.youbora.lib6.persistence.entity.Event;
import com.npaw.youbora.lib6.persistence.helper.EventDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * This is our data access layer
 */
public class EventDataSource {

    private List<QuerySuccessListener> successListeners = new ArrayList<QuerySuccessListener>(1);
    private List<QueryUnsuccessListener> errorListeners = new ArrayList<QueryUnsuccessListener>(1);

    private EventDbHelper dbHelper;
    /**
     * Set only by the one-argument constructor and read only by the no-argument initDatabase.
     */
    private android.content.Context context;

    public EventDataSource() {
    }

    /**
     * @param context Instance fro creating the Database
     **/
    public EventDataSource(Context context) {
        this.context = context;
    }

    /**
     * Initiate the database
     **/
    public void initDatabase(){

        // Prefers a helper that is already initialized and shared. Otherwise it initializes the
        // singleton with the stored context, or logs an error when there is no context.
        if(AppDatabaseSingleton.getInstance() != null){
            dbHelper = AppDatabaseSingleton.getInstance();
        }
        else{
            if(context != null && dbHelper == null){
                AppDatabaseSingleton.init(context);
                dbHelper = AppDatabaseSingleton.getInstance();
            }
            else if(context == null && dbHelper == null){
                YouboraLog.error("Null context or AppDatabaseSingleton not initiated");
            }
        }
    }

    /**
     * Initiate  the Database
     */
    public void initDatabase(Context context) {
        // With a null context, init only logs an error, so dbHelper stays null unless the
        // singleton was already initialized.
        AppDatabaseSingleton.init(context);
        dbHelper = AppDatabaseSingleton.getInstance();
    }

    /**
     * The DAO reads the singleton's helper itself; dbHelper here only acts as a gate on whether
     * the query runs at all.
     */
    public void insertNewElement(final Event event, final QuerySuccessListener listener){
        if(dbHelper != null){
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    long result = EventDAOImpl.getInstance().insertNewEvent(event);

                    // The result is the Long row id, and a null listener is allowed.
                    if (listener!= null) listener.onQueryResolved(result);
                }
            };

            new Thread(runnable).start();

        }

    }

    /**
     * Get all the elements in the database
     */
    public void getAllEvents(final QuerySuccessListener listener){

        if(dbHelper != null){
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The result is an empty list when the table has no rows.
                    List<Event> result = EventDAOImpl.getInstance().getAll();
                    if (listener!= null) listener.onQueryResolved(result);
                }
            };

            new Thread(runnable).start();
        }
    }

    /**
     * Get offlineId
     */
    public void getLastId(final QuerySuccessListener listener){

        if(dbHelper != null){
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The result is 0 both for an empty table and when no database is available.
                    int result = EventDAOImpl.getInstance().getLastId();

                    if (listener!= null) listener.onQueryResolved(result);
                }
            };

            new Thread(runnable).start();
        }

    }

    public void getByOfflineId(final int offlineId, final QuerySuccessListener listener){

        if(dbHelper != null){
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    List<Event> result = EventDAOImpl.getInstance().getByOfflineId(offlineId);
                    if (listener!= null) listener.onQueryResolved(result);
                }
            };

            new Thread(runnable).start();
        }
    }

    public void getFirstId(final QuerySuccessListener listener){

        if(dbHelper != null){
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    int result = EventDAOImpl.getInstance().getFirstId();
                    if (listener!= null) listener.onQueryResolved(result);
                }
            };

            new Thread(runnable).start();
        }
    }

    public void deleteEvents(final int offlineId, final QuerySuccessListener listener){

        if(dbHelper != null){
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The result is the Integer count of rows deleted for that offline id.
                    int result = EventDAOImpl.getInstance().deleteEvents(offlineId);
                    if (listener!= null) listener.onQueryResolved(result);
                }
            };

            new Thread(runnable).start();
        }

    }

    //Helper Methods

    public void addOnSuccessListener(QuerySuccessListener toAdd) {
        successListeners.add(toAdd);
    }

    public boolean removeOnSuccessListener(QuerySuccessListener toRemove) {
        return successListeners.remove(toRemove);
    }

    public void addOnErrorListener(QueryUnsuccessListener toAdd) {
        errorListeners.add(toAdd);
    }

    public boolean removeOnErrorListener(QueryUnsuccessListener toRemove) {
        return errorListeners.remove(toRemove);
    }

    //Callback interfaces
    public interface QuerySuccessListener {
        /**
         * Receives a Long from insertNewElement, an Integer from the id and delete methods, and a
         * List<Event> from the list queries.
         */
        void onQueryResolved(Object result);
    }

    public interface QueryUnsuccessListener {
        void onQueryUnresolved(Exception e);
    }
}
