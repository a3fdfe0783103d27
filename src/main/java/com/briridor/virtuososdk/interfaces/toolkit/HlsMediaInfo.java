/*
 * Immutable copy of one HLS media entry: the constructor copies each attribute from a parsed
 * MediaInfo and pairs it with a URI, and the getters return those copies. Two values are derived
 * on demand: a numeric manifest type chosen from the type attribute, and a sub-folder name built
 * from the entry's attributes.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.text.TextUtils;

import com.briridor.virtuososdk.hlsm3u8.impl.MediaInfo;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsMediaInfo;

import java.net.URI;

public class HlsMediaInfo implements IHlsMediaInfo {
   private final URI uri;
   private final String type;
   private final String groupId;
   private final String name;
   private final String autoselect;
   private final String defaultValue;
   private final String language;
   private final String lineWithUriTag;

   public HlsMediaInfo(URI uri, MediaInfo media) {
      this.uri = uri;
      this.type = media.getType();
      this.groupId = media.getGroupID();
      this.name = media.getName();
      this.autoselect = media.getAutoselect();
      this.defaultValue = media.getDefault();
      this.language = media.getLanguage();
      this.lineWithUriTag = media.getLineWithUriTag();
   }

   public URI getURI() {
      return this.uri;
   }

   public String getType() {
      return this.type;
   }

   public String getGroupID() {
      return this.groupId;
   }

   public String getName() {
      return this.name;
   }

   public String getAutoselect() {
      return this.autoselect;
   }

   public String getDefault() {
      return this.defaultValue;
   }

   public String getLanguage() {
      return this.language;
   }

   public int getManifestType() {
      // The comparison ignores case: subtitles give 4, closed-captions 5, audio 3, and any other
      // type, including null, gives 2.
      if("subtitles".equalsIgnoreCase(this.type)) {
         return 4;
      } else if("closed-captions".equalsIgnoreCase(this.type)) {
         return 5;
      } else {
         return "audio".equalsIgnoreCase(this.type)?3:2;
      }
   }

   public String getLineWithUriTag() {
      return this.lineWithUriTag;
   }

   public String getSubFolder() {
      // Slashes and spaces are stripped so the name can form a single path segment; name must not
      // be null here.
      String safeName = this.name.replace("/", "").replace(" ", "");
      // Each marker is kept even when its value is empty: name "English 2", group "aac", language
      // "en", no autoselect and default "YES" give "English2-GIDaac-LANGen-A-DYES".
      String subFolder = safeName + "-GID" + (TextUtils.isEmpty(this.groupId)?"":this.groupId);
      subFolder = subFolder + "-LANG" + (TextUtils.isEmpty(this.language)?"":this.language);
      subFolder = subFolder + "-A" + (TextUtils.isEmpty(this.autoselect)?"":this.autoselect);
      subFolder = subFolder + "-D" + (TextUtils.isEmpty(this.defaultValue)?"":this.defaultValue);
      return subFolder;
   }
}
