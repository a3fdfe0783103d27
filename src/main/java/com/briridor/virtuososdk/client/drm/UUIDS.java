package com.briridor.virtuososdk.client.drm;

import java.util.UUID;

public final class UUIDS {

    // all modular drm types come from MediaDrm class in android sdk
    // this is here to simply define what we're currently using
    public static final UUID WIDEVINE_UUID =
            UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");

    private UUIDS() {}
}
