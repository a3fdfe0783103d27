// Stand-in for the Youbora lib6 plugin (library not served): records the view events it is given,
// by the app or by its player adapter, with the options of the time; it sends nothing.
package com.npaw.youbora.lib6.plugin;

import com.npaw.youbora.lib6.exoplayer2.Exoplayer2Adapter;

import java.util.ArrayList;
import java.util.List;

public class Plugin {

    private final Options options;
    private final List<String> events = new ArrayList<>();
    private Exoplayer2Adapter adapter;

    public Plugin(Options options) {
        this.options = options;
    }

    public Options getOptions() {
        return options;
    }

    public Exoplayer2Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Exoplayer2Adapter adapter) {
        removeAdapter();
        this.adapter = adapter;
        adapter.plugin = this;
    }

    public void removeAdapter() {
        if (adapter != null) {
            adapter.plugin = null;
            adapter = null;
        }
    }

    public void fireInit() {
        record("init");
    }

    public void fireFatalError(String message, String code, String metadata, Exception exception) {
        record("fatalError " + code + " " + message);
    }

    /** Keeps the event with the content it was about. */
    public void record(String event) {
        events.add(event + " | " + options.contentTitle);
    }
}
