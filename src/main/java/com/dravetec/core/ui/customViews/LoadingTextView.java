/*
 * A text view that animates trailing dots after the text it had when it was built, cycling through
 * base, base., base.. and base... with a 300 ms pause between steps. init saves that text, then
 * posts a LoadingUpdater on a Handler bound to the looper of the thread that builds the view. On
 * each run the updater reads and writes the view's fields directly, and it posts itself again only
 * while animating is true. onDetachedFromWindow cancels the pending post and clears the handler,
 * which ends the cycle.
 */
package com.dravetec.core.ui.customViews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dravetec.core.R;
import com.dravetec.core.ui.fonts.FontCache;
import com.dravetec.core.utils.Logger;

import java.lang.ref.WeakReference;

public class LoadingTextView extends AppCompatTextView {

    /**
     * Step 0 to 3 picks how many dots the next tick adds. Step 0 shows the bare text, and after
     * step 3 it goes back to 0.
     */
    private int dotStep = 0;
    /**
     * Set once, in init. Every tick writes its text from this field, so a setText call made after
     * construction is overwritten on the next tick.
     */
    private String baseText;
    /**
     * The updater posts itself again only while this is true.
     */
    private boolean animating;
    private Handler handler;
    private Runnable updateTask;

    public LoadingTextView(Context context) {
        super(context);
        init(context, null);
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LoadingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // On a new instance the handler is still null, so this only resets the flag and fields
        // before they are set below.
        stopUpdates();

        // creating a new Handler
        handler = new Handler(Looper.myLooper());
        baseText = getText().toString();
        // setEms fixes the width to as many ems as the text has characters, so the width does not
        // change as dots come and go. For example, "Loading" gives 7 ems.
        setEms(baseText.length());
        setTypeface(FontCache.getTypeface(context.getString(R.string.general_regular), context));

        // creating a new Runnable
        updateTask = new LoadingUpdater(this);

        // start cycling the trailing dots on the text view
        handler.postDelayed(updateTask, 300);
        // The first tick, 300 ms from now, shows the bare text because dotStep starts at 0.
        animating = true;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Nothing restarts the cycle if the view is attached again, because only init posts the
        // first tick.
        if (handler != null) {
            handler.removeCallbacks(updateTask);
        }
        animating = false;
        updateTask = null;
        handler = null;
        Logger.d("LoadingTextView", "detached from window");
        super.onDetachedFromWindow();
    }

    private void stopUpdates() {
        if (handler != null) {
            handler.removeCallbacks(updateTask);
        }
        animating = false;
        updateTask = null;
        handler = null;
    }

    /**
     * Holds the view through a WeakReference, so a pending post does not keep the view reachable
     * by itself. If the view has been collected, run() does nothing and posts nothing again.
     */
    private static final class LoadingUpdater implements Runnable {

        private WeakReference<LoadingTextView> viewRef;

        LoadingUpdater(LoadingTextView view) {
            viewRef = new WeakReference<>(view);
        }

        // define what a Runnable do
        @Override
        public void run() {
            if (viewRef.get() != null) {
                LoadingTextView view = viewRef.get();
                // With base "Loading", runs show "Loading", "Loading.", "Loading..", "Loading..."
                // and then start again at "Loading".
                if (view.dotStep == 0) {
                    view.setText(view.baseText);
                    view.dotStep++;
                } else if (view.dotStep == 1) {
                    view.setText(view.baseText + '.');
                    view.dotStep++;
                } else if (view.dotStep == 2) {
                    view.setText(view.baseText + "..");
                    view.dotStep++;
                } else if (view.dotStep == 3) {
                    view.setText(view.baseText + "...");
                    view.dotStep = 0;
                }

                // updateTask is this same runnable, set in init. animating and handler are cleared
                // together, so handler is non-null here.
                if (view.animating) {
                    view.handler.postDelayed(view.updateTask, 300);
                } else {
                    // The handler can already be null, because stopUpdates and
                    // onDetachedFromWindow clear it.
                    if (view.handler != null) {
                        view.handler.removeCallbacks(this);
                    }
                    Logger.d("LoadingTextView", "stop posting message");
                }
            }
        }
    }
}
