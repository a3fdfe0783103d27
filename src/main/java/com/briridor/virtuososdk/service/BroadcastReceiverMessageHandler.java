package com.briridor.virtuososdk.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadFactory;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadPoolExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.ConcurrentHashSet;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @exclude
 * Class for handling the registration of incoming messages to corresponding broadcast receivers.
 * <p>
 * This class creates an internal thread pool so that multiple messages can be handled concurrently.
 *
 */
public final class BroadcastReceiverMessageHandler {

    /**
     * Simple Runnable implementation providing the main interface to send messages
     */
    private abstract class MessageHandlerRunnable implements Runnable
    {
        private BaseBroadcastHandler baseBroadcastHandler;
        private BroadcastReceiver.PendingResult pendingResult;
        private AtomicInteger closeCount;


        abstract Context getContext();
        abstract Intent getIntent();


        private MessageHandlerRunnable(BaseBroadcastHandler baseBroadcastHandler, BroadcastReceiver.PendingResult pendingResult, AtomicInteger closeCount)
        {
            this.baseBroadcastHandler = baseBroadcastHandler;
            this.pendingResult = pendingResult;
            this.closeCount = closeCount;
            // Each runnable adds one to the shared count; onReceive starts it at 1 so the result
            // cannot be finished while handlers are still being submitted.
            this.closeCount.incrementAndGet();
        }

        @Override
        public void run()
        {
            CnCLogger.Log.v("trying task for [%s] handler.", baseBroadcastHandler.getClass().getSimpleName());
            try
            {
                // Every Throwable from a handler is caught so one failing handler cannot skip the
                // count decrement in finally and leave the broadcast open.
                baseBroadcastHandler.handleReceive(getContext(), getIntent());
            }
            catch ( Throwable t )
            {
                CnCLogger.Log.e("handler[%s] failed handling intent: %s", baseBroadcastHandler.getClass().getSimpleName(), getIntent().getAction(), t);
            }
            finally {
                try {
                    // Only the last of the submitted runnables (or onReceive itself) brings the
                    // count to zero, so finish() is called exactly once per broadcast, even if a
                    // handler throws.
                    if(closeCount.decrementAndGet()==0) {
                        CnCLogger.Log.v("Finishing pending result " + pendingResult.toString());
                        pendingResult.finish();
                    }
                } catch(IllegalStateException e) {
                    CnCLogger.Log.w("Illegal state on broadcast finishing broadcast receiver");
                }
            }
        }
    }

    /**
     * Construct a BroadcastReceiverMessageHandler with a concurrent thread pool of 1
     */
    public BroadcastReceiverMessageHandler()
    {
        this(1);
    }

    /**
     * Construct a BroadcastReceiverMessageHandler with a concurrent thread pool of the provided size. Note that
     * if the pool size is less than 1 it will be set to 1.
     * @param poolSize
     */
    public BroadcastReceiverMessageHandler(int poolSize)
    {
        // A size of 0 or less is raised to 1, e.g. poolSize -3 gives a maximum of 1 thread.
        _maxConcurrency = Math.max(1,poolSize);
        _executor = new CnCThreadPoolExecutor(1,_maxConcurrency,new CnCThreadFactory("msg_handler"));
    }

    /**
     * Main handler implementation. Scans through all the registered handlers for a handler that can handle the provided intent
     * and posts it to the internal thread pool.
     * @param context
     * @param aIntent
     */
    public void onReceive(final Context context, final Intent aIntent, BroadcastReceiver.PendingResult result) {
        CnCLogger.Log.dev("checking handlers[total:%s] for handling of : %s ", _messageHandlers.size(), aIntent);
        // Starts at 1 as a guard held by this method; each matching handler adds one, and the
        // decrement below releases the guard.
        final AtomicInteger closeCount = new AtomicInteger(1);
        // Every registered handler that accepts the intent gets its own task, so one intent can be
        // handled by several handlers at once.
        for ( final BaseBroadcastHandler handler : _messageHandlers )
        {
            if (handler.canHandleIntent(aIntent) )
            {
                CnCLogger.Log.v("found handler[%s] for intent : %s", handler.getClass().getSimpleName(), aIntent.getAction());
                _executor.submit(new MessageHandlerRunnable(handler,result, closeCount)
                {
                    @Override
                    Context getContext() {return context;}

                    @Override
                    Intent getIntent() {return aIntent;}
                });
            }
        }
        // Reaches zero here either when no handler matched or when all submitted tasks already
        // finished; in both cases this call owns finish().
        if(closeCount.decrementAndGet()==0) {
            CnCLogger.Log.d("no handler found for intent : %s", aIntent);
            /* If no close operations are added then ensure the pending result
             * object is closed */
            result.finish();
        }
    }

    /**
     * Register the provided handler.
     * @param baseBroadcastHandlers
     */
    public void registerMessageHandler(BaseBroadcastHandler... baseBroadcastHandlers)
    {
        if ( baseBroadcastHandlers == null )
        {
            return;
        }
        CnCLogger.Log.v("Trying to add [%s] handlers.", baseBroadcastHandlers.length);
        int added = 0;
        for( int i =0; i < baseBroadcastHandlers.length; i++ )
        {

            // The set ignores duplicates, so registering the same handler twice counts and runs it
            // only once.
            if ( _messageHandlers.add(baseBroadcastHandlers[i]) )
            {
                added++;
                CnCLogger.Log.dev("Added handler[%s].",baseBroadcastHandlers[i].getClass().getSimpleName());
            }
            else
            {
                CnCLogger.Log.dev("Ignored handler[%s].",baseBroadcastHandlers[i].getClass().getSimpleName());
            }
        }
        CnCLogger.Log.v("Managed to add [%s] handlers. Total registered now %s", added, _messageHandlers.size());
    }

    /**
     * Unregister the provided handler.
     * @param nskMessageHandlers
     */
    public void unregisterMessageHandler(BaseBroadcastHandler... nskMessageHandlers)
    {
        if ( nskMessageHandlers == null )
        {
            return;
        }
        CnCLogger.Log.v("Trying to remove [%s] handlers.", nskMessageHandlers.length);
        int removed = 0;
        for( int i =0; i < nskMessageHandlers.length; i++ )
        {

            // Removing a handler that was never registered only logs a warning.
            if ( _messageHandlers.remove(nskMessageHandlers[i]) )
            {
                removed++;
                CnCLogger.Log.dev("removed handler[%s].",nskMessageHandlers[i].getClass().getSimpleName());
            }
            else
            {
                CnCLogger.Log.w("Failed removing handler[%s]. Registered????",nskMessageHandlers[i].getClass().getSimpleName()); //NOSONAR (random format str)
            }
        }
        CnCLogger.Log.v("Managed to remove [%s] handlers. Total registered now %s", removed, _messageHandlers.size());
    }

    /**
     * Clear resource. Use this if you know the object is going to be recycled but better still is to just let it be gc()
     */
    public void clear()
    {
        Iterator<BaseBroadcastHandler> iterator =  _messageHandlers.iterator();
        while( iterator.hasNext() )
        {
            // Each handler's intent codes are emptied before the set itself is cleared.
            iterator.next().clear();
        }
        _messageHandlers.clear();
    }

    private final Set<BaseBroadcastHandler> _messageHandlers = new ConcurrentHashSet<BaseBroadcastHandler>();
    private final CnCThreadPoolExecutor _executor;
    private final int _maxConcurrency;

    /**
     * @exclude
     */
    public abstract static class BaseBroadcastHandler
    {
        /**
         * Basic constructor - use this for one off objects for which the application context is not known.
         * @param intent
         */
        public BaseBroadcastHandler(Intent...intent)
        {
            this(null, intent);
        }

        /**
         * Alternate constructor building the ComponentName from a context and a target class
         *
         * @param context
         * @param target
         * @param intent
         */
        public BaseBroadcastHandler(Context context, Class<?> target, Intent...intent)
        {
            // The component is built from the context's package and the target class.
            this(new ComponentName(context, target),intent);
        }

        /**
         * Constructor taking the ComponentName set on registered intents that have none
         *
         * @param component
         * @param intent
         */
        public BaseBroadcastHandler(ComponentName component, Intent...intent)
        {
            CnCLogger.Log.dev("Constructing");
            _component = component;
            registerIntent(intent);
        }

        protected abstract void handleMessage(Context context, Intent intent);

        private void handleReceive(Context context, Intent aIntent)
        {
            if ( aIntent == null )
            {
                CnCLogger.Log.d("%s Cannot handle a null intent",getClass().getSimpleName());
            }
            else
            {
                // Matching uses filterHashCode, so intents that differ only in extras are treated
                // as the same; different intents with equal hashes also match.
                int iHashCode = aIntent.filterHashCode();
                // Re-checked here because the intent may have been unregistered between
                // canHandleIntent and this task running.
                if ( !_handledIntentCodes.contains(iHashCode) )
                {
                    CnCLogger.Log.w("%s intent hashcode [%s] for %s is not registered.",getClass().getSimpleName(),iHashCode,aIntent.getAction()); //NOSONAR (random format str)
                }
                else
                {
                    CnCLogger.Log.dev("intent hashcode [%s] okay, calling impl [%s] to handle message for %s .",iHashCode,getClass().getSimpleName(),aIntent.getAction());
                    handleMessage(context, aIntent);
                    CnCLogger.Log.dev("intent hashcode [%s] %s handled by %s.",iHashCode,aIntent.getAction(),getClass().getSimpleName());
                }
            }
        }

        /**
         * Register the specified intent with the handler
         * @param intent
         */
        public void registerIntent(Intent...intent)
        {
            if ( intent == null )
            {
                return;
            }
            CnCLogger.Log.v("%s Trying to add [%s] intents.",getClass().getSimpleName(), intent.length);
            int added = 0;
            for( int i =0; i < intent.length; i++ )
            {
                // Intents without a component are given this handler's component before hashing,
                // so the stored code includes it; incoming intents must carry the same component
                // to match.
                if((intent[i] != null) && (intent[i].getComponent() == null)) {
                    intent[i].setComponent(_component);
                }
                // A null entry passes the check above and then throws NullPointerException here.
                int code = intent[i].filterHashCode();
                if ( _handledIntentCodes.add(code) )
                {
                    added++;
                    CnCLogger.Log.dev("%s Added hash[%s] for %s.", getClass().getSimpleName(), code, intent[i]);
                }
                else
                {
                    CnCLogger.Log.dev("%s Ignored hash %s for %s.",getClass().getSimpleName(),code,intent[i]);
                }
            }
            CnCLogger.Log.v("%s Managed to add [%s] intents.",getClass().getSimpleName(), added);
        }

        /**
         * Disconnect the provided intent from this handler
         * @param intent
         */
        public void unregisterIntent(Intent...intent)
        {
            if ( intent == null )
            {
                return;
            }
            CnCLogger.Log.v("%s Trying to remove [%s] intents.",getClass().getSimpleName(), intent.length);
            int removed = 0;
            for( int i =0; i < intent.length; i++ )
            {
                // Intents without a component are given this handler's component before hashing,
                // as on registration, so the code matches the stored one.
                if((intent[i] != null) && (intent[i].getComponent() == null)) {
                    intent[i].setComponent(_component);
                }
                int code = intent[i].filterHashCode();
                if ( _handledIntentCodes.remove(code) )
                {
                    removed++;
                    CnCLogger.Log.dev("%s removed hash[%s] for %s.",getClass().getSimpleName(),code,intent[i]);
                }
                else
                {
                    CnCLogger.Log.w("%s Failed removing hash[%s] for %s. Registered????",getClass().getSimpleName(),code,intent[i]);//NOSONAR (random format str)
                }
            }
            CnCLogger.Log.v("%s Managed to remove [%s] intents.",getClass().getSimpleName(), removed);
        }

        /**
         * Clear resource. Use this if you know the object is going to be recycled but better still is to just let it be gc()
         */
        public void clear()
        {
            _handledIntentCodes.clear();
        }

        public boolean canHandleIntent(Intent aIntent)
        {
            if ( aIntent == null )
            {
                CnCLogger.Log.w("%s intent is null - cannot handle.",getClass().getSimpleName());
                return false;
            }
            // A null intent is rejected above rather than throwing.
            int iHashCode = aIntent.filterHashCode();
            if ( !_handledIntentCodes.contains(iHashCode) )
            {
                CnCLogger.Log.v("%s cannot handle %s with code: %s.",getClass().getSimpleName(),aIntent,iHashCode);//NOSONAR (random format str)
                return false;
            }
            return true;
        }


        private final Set<Integer> _handledIntentCodes = new ConcurrentHashSet<Integer>();
        private final ComponentName _component;

    }

}
