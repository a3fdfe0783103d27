package com.briridor.virtuososdk.internal.interfaces.m3u8;

import com.briridor.virtuososdk.hlsm3u8.impl.Playlist;

public final class HlsManifestParser{

	private HlsManifestParser() {}

	/**
	 * An interface that an entity interested in hearing the results of a HLS
	 * manifest parse operation should implement
	 * 
	 *
	 */
	public interface M3u8ParserObserver{

		/**
		 * Called when parse operation is complete
		 * @param manifest the resulting manifest object from the parse task
		 */
		public void onManifestParseComplete(IHlsManifest manifest);

		
        /**
         * Reports where a downloaded manifest came from and the local path it was written to.
         */
        public void onManifestDownloadComplete(String location, String filePath);
        
		/**
		 * Called when an error occurs during the parse operation
		 * @param responseCode the response code that caused the error
		 * @param message underlying exception message
		 */
		public void onError(int responseCode, String message);

		/**
		 * Called when the playlist parse is complete with the media and playlist
		 * information found in the master playlist.
		 */
		public void onPlaylistParseComplete(IHlsMediaInfo[] SubtitleInfo, IHlsPlaylistInfo[] items, Playlist masterPlaylist);
	}
}
