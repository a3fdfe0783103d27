// Stand-in for the repackaged ExoPlayer 1.x library (not served): receives one track's samples.
package com.briridor.exoplayer.com.google.android.exoplayer.extractor;

public interface TrackOutput {
}
