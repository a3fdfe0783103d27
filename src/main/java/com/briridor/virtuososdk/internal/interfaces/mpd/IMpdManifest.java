/*
 * Empty type handed to MPD parse observers as the result; declares no members.
 */
package com.briridor.virtuososdk.internal.interfaces.mpd;

public interface IMpdManifest {
}
