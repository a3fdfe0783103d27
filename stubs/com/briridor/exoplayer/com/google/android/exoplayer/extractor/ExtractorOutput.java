// Stand-in for the repackaged ExoPlayer 1.x library (not served): receives what an Extractor finds.
// The SDK's copy hands on its own IDrmInitData.
package com.briridor.exoplayer.com.google.android.exoplayer.extractor;

import com.briridor.virtuososdk.client.drm.IDrmInitData;

public interface ExtractorOutput {
  TrackOutput track(int trackId);

  void endTracks();

  void seekMap(SeekMap seekMap);

  void drmInitData(IDrmInitData drmInitData);
}
