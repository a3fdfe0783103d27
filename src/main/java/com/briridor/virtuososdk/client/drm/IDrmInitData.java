package com.briridor.virtuososdk.client.drm;

import com.briridor.exoplayer.com.google.android.exoplayer.util.Assertions;
import com.briridor.exoplayer.com.google.android.exoplayer.util.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Drm initialization data used by Virtuoso to decide an appropriate {@link ILicenseManager} instance to request keys from
 */
public interface IDrmInitData {

    /**
     * Retrieves the {@link IDrmInitData.SchemeInitData} for a given drm scheme.
     *
     * @param schemeUuid The scheme uuid.
     * @return The corresponding {@link IDrmInitData.SchemeInitData}, or null if the scheme is not supported.
     */
    SchemeInitData get(UUID schemeUuid);

    /**
     * Scheme initialization data.
     */
    final class SchemeInitData {

        /**
         * The mimeType of {@link #data}.
         */
        public final String mimeType;

        /**
         * The initialization data.
         */
        public final byte[] data;

        /**
         * @param mimeType The mimeType of the initialization data.
         * @param data The initialization data.
         */
        public SchemeInitData(String mimeType, byte[] data) {
            // equals and hashCode dereference both fields without null checks, so both are
            // required here.
            this.mimeType = Assertions.checkNotNull(mimeType);
            this.data = Assertions.checkNotNull(data);
        }

        @Override
        public boolean equals(Object obj) {
            // The instanceof test also rejects null before the cast below.
            if (!(obj instanceof SchemeInitData)) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            SchemeInitData other = (SchemeInitData) obj;
            // Byte arrays are compared by content, not by identity.
            return mimeType.equals(other.mimeType) && Arrays.equals(data, other.data);
        }

        @Override
        public int hashCode() {
            // Consistent with equals: the same mime type and the same bytes always give the same
            // hash.
            return mimeType.hashCode() + 31 * Arrays.hashCode(data);
        }

    }

    /**
     * A {@link IDrmInitData} implementation where all scheme specific data maps to a single {@link IDrmInitData.SchemeInitData}.
     */
    final class Universal implements IDrmInitData {

        private SchemeInitData schemeInitData;

        /**
         * @param schemeInitData The {@link IDrmInitData.SchemeInitData}.
         */
        public Universal(SchemeInitData schemeInitData) {
            this.schemeInitData = schemeInitData;
        }

        @Override
        public SchemeInitData get(UUID schemeUuid) {
            // schemeUuid is ignored, so every scheme, known or not, gets the same data.
            return schemeInitData;
        }

        @Override
        public boolean equals(Object obj) {
            // The exact class must match, so a Universal never equals a Mapped even if both would
            // return the same data.
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            Universal other = (Universal) obj;
            // Util.areEqual allows either side to be null.
            return Util.areEqual(schemeInitData, other.schemeInitData);
        }

        @Override
        public int hashCode() {
            return schemeInitData.hashCode();
        }

    }

    /**
     * A {@link IDrmInitData} implementation where each scheme specific data maps to a separate {@link IDrmInitData.SchemeInitData}.
     */
    final class Mapped implements IDrmInitData {

        private final Map<UUID, SchemeInitData> schemeInitDataMap;

        public Mapped() {
            schemeInitDataMap = new HashMap<UUID, SchemeInitData>();
        }

        @Override
        public SchemeInitData get(UUID schemeUuid) {
            // Returns null for any scheme that was never put.
            return schemeInitDataMap.get(schemeUuid);
        }

        /**
         * Adds scheme type and corresponding scheme-specific data to the mapped scheme-specific data.
         *
         * @param schemeUuid The scheme uuid
         * @param schemeInitData The {@link IDrmInitData.SchemeInitData} to be mapped to the scheme type.
         */
        public void put(UUID schemeUuid, SchemeInitData schemeInitData) {
            schemeInitDataMap.put(schemeUuid, schemeInitData);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            Mapped other = (Mapped) obj;
            if (schemeInitDataMap.size() != other.schemeInitDataMap.size()) {
                return false;
            }

            // With equal sizes, a matching value for every key of this map means both hold the
            // same entries.
            for (UUID key : schemeInitDataMap.keySet()) {
                if (!Util.areEqual(schemeInitDataMap.get(key), other.schemeInitDataMap.get(key))) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            // HashMap's hash is built from its entries, which keeps it in line with equals.
            return schemeInitDataMap.hashCode();
        }

    }

}
