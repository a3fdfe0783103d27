/*
 * Abstract base for segment descriptions, holding timescale, presentation time offset and an
 * optional initialization element. Its lookup methods return null, an empty list, zero or false,
 * so real results must come from an overriding class. Bandwidth and representation id are mutable
 * state, set through the with methods before a segment URL is built.
 */
package com.briridor.dash.mpd;

import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public abstract class VirtuosoSegment extends ElementTree {

	final long timescale;
	final long presentationTimeOffset;
	final VirtuosoInitialization initialization;
	/**
	 * Set by withBandwidth; stays 0 until then.
	 */
	int bandwidth;
	String representationId;
	
	protected VirtuosoSegment(String tag, String attributes, String text, List<ElementTree> children, long timescale,
			long presentationTimeOffset, VirtuosoInitialization initialization) {
			super(tag, attributes, text, children);
			this.timescale = timescale;
			this.presentationTimeOffset = presentationTimeOffset;
			this.initialization = initialization;
	}

	/**
	 * Writes only the initialization element, when present.
	 */
	@Override
	protected String extraXml(int level) {
			StringBuffer xml = new StringBuffer();
			if (initialization != null) {
				xml.append(initialization.toXmlString(level));
			}
			return xml.toString();
	}

	public String baseUrl() {
		return null;
	}

	
	/**
	 * Mutates and returns this instance, so the id stays set for any later call on the same
	 * object.
	 */
	public VirtuosoSegment withRepresentationId(String representationId)
	{
		this.representationId = representationId;
		return this;
	}

	public VirtuosoSegment withBandwidth(int b)
	{
		this.bandwidth = b;
		return this;
	}
	
	/**
	 * Sets representation id and bandwidth on this instance, then delegates to getSegmentUrl(int).
	 */
	public String getSegmentUrl(String representationId, int bandwidth, int index)
	{
		return this.withRepresentationId(representationId).withBandwidth(bandwidth).getSegmentUrl(index);
	}
	
	public String getSegmentUrl(int index)
	{
		return null;
	}

	public SegmentUrl getSegmentUrlElement(int segmentNumber)
	{
		return null;
	}
	
	public List<String> segmentUrls()
	{
		// Passes -1 as the presentation time.
		return segmentUrls(-1);
	}

	public List<String> segmentUrls(long presentationTimeUs)
	{
		return Collections.emptyList();
	}

	public boolean isSingle()
	{
		return false;
	}

	public boolean isList()
	{
		return false;
	}

	public boolean isTemplate()
	{
		return false;
	}

	public int getStartSequenceNumber()
	{
		return 0;
	}
	
	public int getLastSequenceNumber(long periodDurationUs)
	{
		return 0;
	}

	public int getNumSegments(long periodDurationUs)
	{
		return 0;
	}

	public VirtuosoInitialization initialization()
	{
		return initialization;
	}
	
	public String initializationUrl()
	{
		// Returns null when there is no initialization element or its sourceUrl is empty,
		// otherwise the result of url().
		return initialization != null && !TextUtils.isEmpty(initialization.sourceUrl()) ? initialization.url() : null;
	}
	
}
