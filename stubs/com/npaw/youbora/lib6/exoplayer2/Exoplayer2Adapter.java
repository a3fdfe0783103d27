// Stand-in for the Youbora ExoPlayer 2 adapter (library not served): passes the playback events
// it is given to its plugin, which records them.
package com.npaw.youbora.lib6.exoplayer2;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.npaw.youbora.lib6.plugin.Plugin;

public class Exoplayer2Adapter {

    public Plugin plugin;
    private final ExoPlayer player;
    private BandwidthMeter bandwidthMeter;
    private double bitrate;

    public Exoplayer2Adapter(ExoPlayer player) {
        this.player = player;
    }

    public void setBandwidthMeter(BandwidthMeter bandwidthMeter) {
        this.bandwidthMeter = bandwidthMeter;
    }

    public void setBitrate(double bitrate) {
        this.bitrate = bitrate;
    }

    public void fireStart() {
        record("start");
    }

    public void fireBufferBegin() {
        record("bufferBegin");
    }

    public void fireBufferEnd() {
        record("bufferEnd");
    }

    public void fireSeekBegin() {
        record("seekBegin");
    }

    public void fireSeekEnd() {
        record("seekEnd");
    }

    private void record(String event) {
        if (plugin != null) {
            plugin.record(event);
        }
    }
}
