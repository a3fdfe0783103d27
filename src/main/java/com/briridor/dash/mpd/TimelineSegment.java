/*
 * Holds one timeline entry's start time and duration as plain longs.
 */
package com.briridor.dash.mpd;

class TimelineSegment {

  long startTime;
  long duration;

  public TimelineSegment(long startTime, long duration) {
    this.startTime = startTime;
    this.duration = duration;
  }

}
