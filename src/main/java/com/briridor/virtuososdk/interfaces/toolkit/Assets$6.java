/*
 * Asset provider bound to a content id string: each query targets the path content/cid/<cid> under
 * the authority's content URI and forwards every caller argument.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

class Assets$6 extends Assets.NullAssetProvider {
   final Assets this$0;
   final String val$cid;

   Assets$6(Assets assets, String cid) {
      assets.super();
      this.this$0 = assets;
      this.val$cid = cid;
   }

   public Cursor getCursor(String[] projection, String where, String[] whereArgs, String sortOrder) {
      ContentResolver resolver = this.this$0.context.getContentResolver();
      // The cid is appended as plain text, so a cid of "abc" yields ".../content/cid/abc".
      Uri uri = Uri.parse(Assets.toContentUri(this.this$0.authority) + "/content/cid/" + this.val$cid);
      return resolver.query(uri, projection, where, whereArgs, sortOrder);
   }
}
