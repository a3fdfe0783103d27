package com.briridor.virtuososdk.internal.interfaces;

import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.interfaces.toolkit.InterfaceFactory;

/**
 * The toolkit for the creation of objects required by the SDK or that are used by the Backplane classes.
 * Not to be used by client applications.
 *
 */
public final class InternalInterfaceFactory extends InterfaceFactory { 
	
	/**
	 * Private so the factory is used only through its static methods.
	 */
	private InternalInterfaceFactory() {
	}

	/**
	 * Creates a new identifier through the base factory.
	 */
	public static IIdentifier identifier() {
		return newIdentifier();
	}
	
	/**
	 * Only the HLS form takes the watchable flag and the refresh and previous-max strings.
	 */
	public static ISegmentedAsset virtuosoHLSFile(String filename, String uuid, boolean watchable, String refreshInterval, String prevMax) {
		return newHlsFile(filename, uuid, watchable, refreshInterval, prevMax);
	}
	
	/**
	 * DASH manifest assets need only an id and a name.
	 */
	public static ISegmentedAsset virtuosoMPDFile(String id, String name) {
		return newMpdFile(id, name);
	}

	/**
	 * HSS assets are created from a filename and a uuid.
	 */
	public static ISegmentedAsset virtuosoHSSFile(String filename, String uuid) {
		return newHssFile(filename, uuid);
	}

}
