package com.briridor.virtuososdk.internal.interfaces;

import android.content.Context;
import android.os.Parcelable;

import com.briridor.virtuososdk.interfaces.toolkit.InterfaceFactory;

/**
 * The interface for a Virtuoso Event. Events are
 * essentially short log messages that are either available only to the user,
 * or are additionally flagged as being suitable for debug and diagnostic
 * information to be sent to the authority, thus enabling it to build up an
 * aggregated picture and log of issues across users / devices.
 * 
 * These pieces of information are ordinarily all derived from the asset in
 * question, or from the event that triggered the log message.
 * 
 *
 */
public interface IVirtuosoEvent extends Parcelable {
	
	/**
	 * Name String of the event
	 * @return the name
	 */
	public String name();

	/**
	 * get the asset id associated with this event
	 * @return the asset id
	 */
	public String assetId();

	/**
	 * The internal id for the entry
	 * @return the id
	 */
	public String eventid();
	
	/**
	 * The timestamp that this was created on the client device
	 * @return the timestamp
	 */
	public long timestamp();
	/**
	 * Has the numeric data element been set
	 * @return true, if so
	 */
	public boolean hasNumericData();

	/**
	 * get the numeric data for this event. This can be used for progress based events
	 * @return the data
	 */
	public long numericData();

	/**
	 * get the provider of the asset associated with this log message in case the backend wants to do something with just
	 * the id
	 * @return the server and db
	 */
	public String provider();

	/**
	 * Any custom data.
	 * Usually this is the original url for the asset
	 * @return the custom data
	 */
	public String stringData();

	/**
	 * Is this a predefined event, or a custom application defined event
	 * @return true, if the latter
	 */
	public boolean custom();

	/**
	 * The bearer token this was created with
	 * @return the bearer token
	 */
	public String bearer();

	/**
	 * Save the event to persistence
	 * @param c context
	 * @return whether the save was successful
	 */
	public boolean save(Context c);

	/**
	 * standard creator method needed by parcelable
	 */
	public static final Parcelable.Creator<IVirtuosoEvent> CREATOR = InterfaceFactory.EVENT_CREATOR;
	
	
}
