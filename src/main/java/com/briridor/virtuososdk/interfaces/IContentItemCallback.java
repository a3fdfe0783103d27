package com.briridor.virtuososdk.interfaces;

import org.json.JSONObject;

/**
 * Callback that supplies or updates the JSON data for one content item during an enumeration.
 */
public interface IContentItemCallback {

    /**
     * Supplies the content data for an item.
     * @param actiontype The action to perform on the content item.
     * @param itemData The item data.
     * @param enumerateComplete <code>true</code> if enumeration is complete, <code>false</code> otherwise
     * @return the content data of the item
     */
    public JSONObject getItemData(String actiontype, JSONObject itemData, boolean enumerateComplete);
}
