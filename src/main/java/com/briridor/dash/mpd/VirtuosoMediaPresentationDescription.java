/*
 * Holds a parsed DASH MPD manifest as an element tree plus typed periods, and can narrow it to one
 * representation per audio and video set. parse reads the MPD element from an XmlPullParser, hands
 * each Period to VirtuosoPeriod.parse and keeps other child elements as generic trees, then fills
 * in missing period and presentation durations. convert then filters those periods in place and
 * returns the same object. toXmlString and extraXml write the manifest back out with the periods
 * nested inside.
 */
package com.briridor.dash.mpd;

import com.briridor.exoplayer.com.google.android.exoplayer.util.ParserUtil;
import com.briridor.virtuososdk.internal.interfaces.mpd.IMpdManifest;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VirtuosoMediaPresentationDescription extends ElementTree implements IMpdManifest {
	/**
	 * Tag name passed to ElementTree for serialization.
	 */
	public static final String MPD_TAG = "MPD";
	/**
	 * Base URL from the first BaseURL element, or originalUrl when there is none.
	 */
	public final String baseUrl;
	public final String originalUrl;
	/**
	 * Taken from mediaPresentationDuration, or derived from the periods in parse when that
	 * attribute is absent.
	 */
	public final long presentationDuration;
	public final List<VirtuosoPeriod> periods;

	VirtuosoMediaPresentationDescription(String attributes, String text, long presentationDuration, String baseUrl, String originalUrl, List<ElementTree> children, List<VirtuosoPeriod> periods) {
		super(MPD_TAG, attributes, text, children);
		this.baseUrl = baseUrl;
		this.periods = periods;
		this.originalUrl = originalUrl;
		this.presentationDuration = presentationDuration;
	}

	/**
	 * Logs the serialized manifest one line at a time at debug level; read failures are logged as
	 * errors.
	 */
	public void debugPrint()
	{
		BufferedReader br = null;
		CnCLogger.Log.d("MPD CONTENT");
		String fileContent = toXmlString();
		try {
		    br = new BufferedReader(new StringReader(fileContent));
		    String line = null;
			while ((line = br.readLine()) != null) {
		       CnCLogger.Log.d(line);
		    }
		} catch(IOException ie) {
			CnCLogger.Log.e("Problem with debugPrint()", ie);
		} finally {
			try {
				br.close();
			} catch (Exception e) {};
		}
	}

	@Override
	public String toXmlString() {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("\r\n");
		return super.toXmlString();
	}
	
	@Override
	protected String extraXml(int level) {
		StringBuffer xml = new StringBuffer();
		for (VirtuosoPeriod p : periods) {
			xml.append(p.toXmlString(level));
		}
		return xml.toString();
	}
	
	/**
	 * Returns true when no filter is given (null or empty) or when any filter string occurs as a
	 * substring of the codec string an, e.g. filter {"mp4a"} matches "mp4a.40.2".
	 */
	private boolean matchesCodecFilter(String[] codecFilters, String an)
	  {
	    boolean result = true;
	    if (codecFilters == null || codecFilters.length == 0)
	      return result;
	    result = false;
	    if ((codecFilters != null) && (codecFilters.length > 0))
	    {
	      for (String s : codecFilters)
	      {
	        if (an.contains(s))
	        {
	          result = true;
	          break;
	        }
	      }
	    }
	    return result;
	  }

	  /**
	   * In each period, keeps a single representation in every audio and video adaptation set and
	   * drops sets left empty, changing this object's lists in place. Selection is an exact
	   * bandwidth match, else the highest bandwidth below the request, else the lowest bandwidth.
	   * Throws ParserException if a period is left with no audio set.
	   */
	  public final VirtuosoMediaPresentationDescription convert(int requestedVideoProf, int requestedAudioProf, String[] codecFilters) throws ParserException
	  {
		  for (VirtuosoPeriod p: periods)
		  {
			  // Sets to keep; applied with retainAll after the loop, which preserves their
			  // original order.
			  List<VirtuosoAdaptationSet> adaptationSetsFiltered = new ArrayList<VirtuosoAdaptationSet>();
			  for (VirtuosoAdaptationSet a: p.adaptationSets)
			  {
				  // leave adaptation sets other than video (2) and audio (3) untouched
				  if (a.type != 3 && a.type != 2)
				  {
					  adaptationSetsFiltered.add(a);
				  }
				  else
				  {
					  VirtuosoRepresentation exactMatch = null;
					  VirtuosoRepresentation fallbackWithinLimit = null;
					  VirtuosoRepresentation fallbackOutOfRange = null;
					  // Example for video with requested 2000000 and bandwidths 500000, 1500000,
					  // 3000000: no exact match, fallbackOutOfRange ends as 1500000,
					  // fallbackWithinLimit as 500000, and 1500000 is kept; with only 3000000 and
					  // 5000000, fallbackOutOfRange stays null and 3000000 is kept.
					  for (VirtuosoRepresentation r: a.representations)
					  {
						// The codec filter applies only to audio sets; every video representation
						// is a candidate.
						if (a.type == 3 && !matchesCodecFilter(codecFilters, r.codec))
						{
							continue;
						}
						else
						{
							// if we've found the profile we're looking for then use it
							if ((a.type == 3 && requestedAudioProf == r.bandwidth) ||
									(a.type == 2 && requestedVideoProf == r.bandwidth))
							{
								exactMatch = r;
								break;
							}
							else
							{
								// otherwise remember the highest bitrate below the requested profile and the lowest bitrate overall
								if (fallbackOutOfRange == null || r.bandwidth > fallbackOutOfRange.bandwidth)
									if ((a.type == 3 && r.bandwidth < requestedAudioProf) || 
											(a.type == 2 && r.bandwidth < requestedVideoProf))
								{
									fallbackOutOfRange = r;
								}
								// fallbackWithinLimit tracks the lowest bandwidth among all
								// candidates, regardless of the request.
								if (fallbackWithinLimit == null || r.bandwidth < fallbackWithinLimit.bandwidth)
								{
									fallbackWithinLimit = r;
								}
							}
						}

					}
					// use our best match or fallback on something plausible
					List<VirtuosoRepresentation> representations = new ArrayList<VirtuosoRepresentation>();
					if (exactMatch != null)
						representations.add(exactMatch);
					else
						if (fallbackOutOfRange != null)
							representations.add(fallbackOutOfRange);
						else
							representations.add(fallbackWithinLimit);
					// Removes every other representation from the set's own list, comparing with
					// equals.
					a.representations.retainAll(representations);
					if (a.representations != null && a.representations.size() > 0)
						adaptationSetsFiltered.add(a);
				  }
			  }
			  p.adaptationSets.retainAll(adaptationSetsFiltered);
			  // fail if there's no acceptable audio adaptation set in this period - and return an appropriate error
			  boolean hasAudio = false;
			  for (VirtuosoAdaptationSet a: p.adaptationSets)
			  {
				  if (a.type == 3)
				  {
					  hasAudio = true;
					  break;
				  }
			  }
			  if (!hasAudio)
			  {
				  // fail!
				  throw new ParserException("No valid audio streams for period with base url: " + p.baseUrl);
			  }
		  }
		  
		  // Returns this same instance after mutating it.
		  return this;
	  }
	
	
  /**
   * Expects xpp on the MPD start tag and consumes events up to the matching MPD end tag. Throws
   * ParserException when there are no periods or when a missing period or presentation duration
   * cannot be derived.
   */
  public static VirtuosoMediaPresentationDescription parse(XmlPullParser xpp, String originalUrl) throws XmlPullParserException, IOException
  {
    String attributesString = parseAttributes(xpp);
    long presentationDuration = ParserUtil.parseDuration(xpp, "mediaPresentationDuration", -1L);
    String type = xpp.getAttributeValue(null, "type");
    // Default start for the first period: -1 for dynamic manifests, 0 otherwise; after each period
    // it becomes that period's end, so a period without a start attribute begins where the
    // previous one ended.
    long minPeriodDurationMs = (type != null) && ("dynamic".equals(type)) ? -1L : 0L;
    String revisedBaseUrl = originalUrl;
    List<ElementTree> children = new ArrayList<ElementTree>();
    List<VirtuosoPeriod> periods = new ArrayList<VirtuosoPeriod>();
    final int UNASSIGNED = -1;
    // Index of the first period whose end could not be computed; once set, the duration back-fill
    // below runs.
    int currentIndex = UNASSIGNED;
    boolean seenFirstBaseUrl = false;
    String alternateMediaPresentationText = null;
    do
    {
      xpp.next();
      if (ParserUtil.isStartTag(xpp, "BaseURL"))
      {
        if (!seenFirstBaseUrl)
        {
          // Only the first BaseURL updates the base URL, and only periods parsed after it inherit
          // the new value.
          revisedBaseUrl = parseBaseUrl(xpp, revisedBaseUrl, children);
          seenFirstBaseUrl = true;
        }
      }
      else if (ParserUtil.isStartTag(xpp, "Period"))
      {
        VirtuosoPeriod period = VirtuosoPeriod.parse(xpp, revisedBaseUrl, minPeriodDurationMs);
        if (period.duration == -1L) {
          minPeriodDurationMs = -1L;
        } else {
          // E.g. start 30000 and duration 60000 make 90000 the default start of the next period.
          minPeriodDurationMs = period.start + period.duration;
        }
        if (minPeriodDurationMs == -1L && currentIndex == UNASSIGNED) {
          currentIndex = periods.size();
        }
        periods.add(period);
      } else {
        if (ParserUtil.isTextTag(xpp))
        {
          // Each text event overwrites the previous one, so the last one wins.
          alternateMediaPresentationText = xpp.getText();
        }
        else
        {
          if (ParserUtil.isStartTag(xpp)) {
            // Other child elements are kept as generic trees so they can be written back out.
            children.add(parseElementTree(xpp));
          }
        }
      }
    } while (!ParserUtil.isEndTag(xpp, "MPD"));
    if (periods.isEmpty()) {
      throw new ParserException("No periods found.");
    }
    if (currentIndex >= 0)
    {
      // A single period with unknown duration takes the whole presentation duration.
      if (periods.size() == 1)
      {
        if (presentationDuration == -1L) {
          throw new ParserException("Unable to determine start of period " + currentIndex);
        }
        ((VirtuosoPeriod)periods.get(0)).duration = presentationDuration;
      }
      else
      {
        // Sum of the durations settled so far, used to give the last period the remainder.
        long runningPeriodDurationMs = 0L;
        for (int i = 0; i < periods.size(); i++)
        {
          VirtuosoPeriod period = (VirtuosoPeriod)periods.get(i);
          if (period.duration == -1L)
          {
            int j = i + 1;
            if (j < periods.size())
            {
              VirtuosoPeriod nextPeriod = (VirtuosoPeriod)periods.get(j);
              if (nextPeriod.start == -1L) {
                throw new ParserException("Unable to determine start of period " + Integer.toString(j));
              }
              // E.g. starts 0 and 30000 give the first period a duration of 30000; a zero or
              // negative result fails.
              period.duration = (nextPeriod.start - period.start);
              if (period.duration <= 0L) {
                throw new ParserException("Unable to determine duration of period " + Integer.toString(i));
              }
            }
            else
            {
              if (presentationDuration == -1L) {
                throw new ParserException("Unable to determine duration of period, total duration not set " + Integer.toString(i));
              }
              // E.g. a presentation of 90000 after earlier periods totalling 30000 gives the last
              // period 60000.
              period.duration = (presentationDuration - runningPeriodDurationMs);
            }
          }
          // Runs for every period, so durations given in the manifest also count toward the
          // remainder.
          runningPeriodDurationMs += period.duration;
        }
      }
    }
    if (presentationDuration == -1L)
    {
      if (periods.size() == 1)
      {
        if (((VirtuosoPeriod)periods.get(0)).duration == -1L) {
          throw new ParserException("Unable to determine duration of manifest");
        }
        presentationDuration = ((VirtuosoPeriod)periods.get(0)).duration;
      }
      else
      {
        VirtuosoPeriod lastPeriod = (VirtuosoPeriod)periods.get(periods.size() - 1);
        // E.g. first start 0, last start 60000 and last duration 30000 give 90000.
        presentationDuration = lastPeriod.start + lastPeriod.duration - ((VirtuosoPeriod)periods.get(0)).start;
      }
    }
    return new VirtuosoMediaPresentationDescription(attributesString, alternateMediaPresentationText, presentationDuration, revisedBaseUrl, originalUrl, children, periods);
  }
}
