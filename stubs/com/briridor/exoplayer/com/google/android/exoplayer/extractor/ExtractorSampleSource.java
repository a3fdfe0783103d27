// Stand-in for the repackaged ExoPlayer 1.x library (not served): only the extractor list and the
// holder that picks the extractor for an input are used. No container extractor is part of this
// stand-in, so the default list is empty and callers pass their own extractors.
package com.briridor.exoplayer.com.google.android.exoplayer.extractor;

import java.io.EOFException;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class ExtractorSampleSource {
  public static final List<Class<? extends Extractor>> DEFAULT_EXTRACTOR_CLASSES = Collections.emptyList();

  private ExtractorSampleSource() {}

  public static final class UnrecognizedInputFormatException extends IOException {
    public UnrecognizedInputFormatException(String message) {
      super(message);
    }
  }

  /** Picks the first extractor that recognises the input and initialises it with the output. */
  public static final class ExtractorHolder {
    private final Extractor[] extractors;
    private final ExtractorOutput output;
    private Extractor extractor;

    public ExtractorHolder(Extractor[] extractors, ExtractorOutput output) {
      this.extractors = extractors;
      this.output = output;
    }

    public Extractor selectExtractor(ExtractorInput input) throws IOException, InterruptedException {
      if (extractor != null) {
        return extractor;
      }
      for (Extractor candidate : extractors) {
        try {
          if (candidate.sniff(input)) {
            extractor = candidate;
            break;
          }
        } catch (EOFException e) {
          // Too short for this format: try the next one.
        } finally {
          input.resetPeekPosition();
        }
      }
      if (extractor == null) {
        throw new UnrecognizedInputFormatException("None of the available extractors could read the stream.");
      }
      extractor.init(output);
      return extractor;
    }
  }
}
