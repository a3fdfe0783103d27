package com.briridor.virtuososdk.client;

import android.database.Cursor;
import android.net.Uri;

/**
 * Interface for accessing the assets associated with the different states.
 * Each call to an asset manager will have a different cursor associated with it. 
 * Calling getCursor() twice will result it getting 
 * two different cursors.
 */
public interface IAssetProvider
{
	/**
	 * URI of the queue data provider
	 * @return Uri
	 */
	Uri CONTENT_URI();

	/**
	 * Basic queue cursor     
	 * @return Assets available through the asset manager 
	 */
	Cursor getCursor();
	
	/**
	 * Fetch asset data from a provider in a basic form
	 * @param projection the columns to be returned
	 * @param whereClause set as a normal where clause.  use ? for named parameters. The last named parameters will be @assetId, @assetType
	 * @param parameters Parameters substituted in the where clause for the named parameters
	 * @return cursor
	 */
	Cursor getCursor(String [] projection, String whereClause, String[] parameters);

	/**
	 * Fetch asset cursor with all the information necessary to create assets
	 * Example: 
	 * {@code 	
	 * 		String [] projection= {AssetTable.C_ASSET_ID, ISegmentTableEntry.C_URI};
	 *  	String	whereClause = assetUuid;
	 *  	String whereParam=null; 
	 *  	String sortOrder=null;
	 *  	Cursor c = assetmanger.getCursor(projection, whereClause, whereParam, sortOrder);
	 * }
	 * @param projection the columns to be returned
	 * @param whereClause set as a normal where clause.  use ? for named parameters. The last named parameters will be @assetId, @assetType
	 * @param parameters Parameters substituted in the where clause for the named parameters
	 * @param sort the order to be return the data 
	 * @return cursor  cursor only contains fields specified in the projection array
	 */
	Cursor getCursor(String [] projection, String whereClause, String [] parameters, String sort);
	
}
