// Stand-in for the repackaged ExoPlayer 1.x library (not served): an ExtractorInput over a DataSource,
// keeping peeked bytes until they are read.
package com.briridor.exoplayer.com.google.android.exoplayer.extractor;

import com.briridor.exoplayer.com.google.android.exoplayer.upstream.DataSource;

import java.io.IOException;
import java.util.Arrays;

public final class DefaultExtractorInput implements ExtractorInput {
  private final DataSource dataSource;
  private final long streamLength;
  private long position;
  private byte[] peekBuffer = new byte[8 * 1024];
  private int peekLength;     // bytes held in peekBuffer
  private int peekPosition;   // next byte peekFully returns

  public DefaultExtractorInput(DataSource dataSource, long position, long length) {
    this.dataSource = dataSource;
    this.position = position;
    this.streamLength = length;
  }

  @Override
  public int read(byte[] target, int offset, int length) throws IOException, InterruptedException {
    if (Thread.interrupted()) {
      throw new InterruptedException();
    }
    int n;
    if (peekLength > 0) {
      n = Math.min(length, peekLength);
      System.arraycopy(peekBuffer, 0, target, offset, n);
      System.arraycopy(peekBuffer, n, peekBuffer, 0, peekLength - n);
      peekLength -= n;
      peekPosition = Math.max(0, peekPosition - n);
    } else {
      n = dataSource.read(target, offset, length);
      if (n == -1) {
        return -1;
      }
    }
    position += n;
    return n;
  }

  @Override
  public boolean peekFully(byte[] target, int offset, int length) throws IOException, InterruptedException {
    int needed = peekPosition + length;
    if (needed > peekBuffer.length) {
      peekBuffer = Arrays.copyOf(peekBuffer, Math.max(needed, peekBuffer.length * 2));
    }
    while (peekLength < needed) {
      if (Thread.interrupted()) {
        throw new InterruptedException();
      }
      int n = dataSource.read(peekBuffer, peekLength, needed - peekLength);
      if (n == -1) {
        // At the end of input this stub returns false, even partway through; ExoPlayer throws
        // EOFException instead.
        return false;
      }
      peekLength += n;
    }
    System.arraycopy(peekBuffer, peekPosition, target, offset, length);
    peekPosition += length;
    return true;
  }

  @Override
  public void resetPeekPosition() {
    peekPosition = 0;
  }

  @Override
  public long getPosition() {
    return position;
  }

  @Override
  public long getLength() {
    return streamLength;
  }
}
