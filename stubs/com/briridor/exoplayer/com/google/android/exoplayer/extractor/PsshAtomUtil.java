// Stand-in for the repackaged ExoPlayer 1.x library (not served): reads a PSSH box
// (size, "pssh", version/flags, 16-byte system id, [version 1: key ids], data size, data).
package com.briridor.exoplayer.com.google.android.exoplayer.extractor;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class PsshAtomUtil {
  private static final int TYPE_PSSH = 0x70737368;

  private PsshAtomUtil() {}

  /** The scheme-specific data of the atom if it is a PSSH box for uuid, else null. */
  public static byte[] parseSchemeSpecificData(byte[] atom, UUID uuid) {
    if (atom == null || atom.length < 32) {
      return null;
    }
    ByteBuffer in = ByteBuffer.wrap(atom);
    int size = in.getInt();
    if (size != atom.length || in.getInt() != TYPE_PSSH) {
      return null;
    }
    int version = (in.getInt() >> 24) & 0xFF;
    if (version > 1) {
      return null;
    }
    UUID systemId = new UUID(in.getLong(), in.getLong());
    if (!systemId.equals(uuid)) {
      return null;
    }
    if (version == 1) {
      int keyIdCount = in.getInt();
      if (keyIdCount < 0 || in.remaining() < keyIdCount * 16L + 4) {
        return null;
      }
      in.position(in.position() + keyIdCount * 16);
    }
    int dataSize = in.getInt();
    if (dataSize < 0 || dataSize != in.remaining()) {
      return null;
    }
    byte[] data = new byte[dataSize];
    in.get(data);
    return data;
  }
}
