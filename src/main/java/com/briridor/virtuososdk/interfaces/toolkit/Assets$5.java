/*
 * Asset provider bound to one numeric id: each query targets that id's row under the authority's
 * content URI and forwards the caller's projection, selection, arguments and sort order unchanged.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

class Assets$5 extends Assets.NullAssetProvider {
   final Assets this$0;
   final int val$id;

   Assets$5(Assets assets, int id) {
      assets.super();
      this.this$0 = assets;
      this.val$id = id;
   }

   public Cursor getCursor(String[] projection, String where, String[] whereArgs, String sortOrder) {
      ContentResolver resolver = this.this$0.context.getContentResolver();
      // withAppendedId adds the id as a final path segment, so id 42 yields ".../content/42".
      Uri uri = ContentUris.withAppendedId(Uri.parse(Assets.toContentUri(this.this$0.authority) + "/content"), (long)this.val$id);
      return resolver.query(uri, projection, where, whereArgs, sortOrder);
   }
}
