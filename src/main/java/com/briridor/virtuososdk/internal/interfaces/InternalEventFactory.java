package com.briridor.virtuososdk.internal.interfaces;

import com.briridor.virtuososdk.exceptions.UnsupportedException;
import com.briridor.virtuososdk.interfaces.toolkit.InterfaceFactory;

/**
 * The toolkit for the creation of objects required by the SDK or that are used by the Backplane classes.
 * Not to be used by client applications.
 *
 */
public final class InternalEventFactory extends InterfaceFactory { 
	
	/**
	 * Private so the factory is used only through its static methods.
	 */
	private InternalEventFactory() {
	}

	/*
	 * Factory method to create a client event object
	 */
	public static IVirtuosoEvent virtuosoEvent(String bearer, long timestamp, String assetId, String provider, String name, String data, boolean isCustom, String eventid, String stringData) throws UnsupportedException {
		// Text-data form; numeric data is taken by the other overload, whose argument order puts
		// data before name.
		return newEvent(bearer, timestamp, assetId, provider, name, data, isCustom, eventid, stringData);
	}
	
	/*
	 * Factory method to create a client event object with numeric data
	 */
	public static IVirtuosoEvent virtuosoEvent(String bearer, long timestamp, String assetId, String provider, long data, String name, boolean isCustom, String eventid, String stringData) throws UnsupportedException {
		// Numeric-data form, for example progress events; note data comes before name here, unlike
		// the text overload.
		return newNumericEvent(bearer, timestamp, assetId, provider, data, name, isCustom, eventid, stringData);
	}
	
}
