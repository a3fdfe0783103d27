package com.briridor.virtuososdk.database.impl.provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for values stored in the provider's tables.
 */
public final class Utility {

	private Utility() {
	}

	/** Splits a comma-separated value into its trimmed, non-empty items. */
	public static List<String> csvToList(String csv) {
		List<String> items = new ArrayList<>();
		if (TextUtils.isEmpty(csv)) {
			return items;
		}
		for (String item : csv.split(",")) {
			String trimmed = item.trim();
			if (!trimmed.isEmpty()) {
				items.add(trimmed);
			}
		}
		return items;
	}
}
