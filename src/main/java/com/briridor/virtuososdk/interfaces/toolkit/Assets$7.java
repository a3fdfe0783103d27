/*
 * Asset provider bound to an asset id: each query reads the authority's content table and replaces
 * the caller's selection with a match on the assetId column.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

class Assets$7 extends Assets.NullAssetProvider {
   final Assets this$0;
   final String val$assetId;

   Assets$7(Assets assets, String assetId) {
      assets.super();
      this.this$0 = assets;
      this.val$assetId = assetId;
   }

   public Cursor getCursor(String[] projection, String where, String[] whereArgs, String sortOrder) {
      ContentResolver resolver = this.this$0.context.getContentResolver();
      Uri uri = Uri.parse(Assets.toContentUri(this.this$0.authority) + "/content");
      // The id is bound to the ? placeholder, so the caller's where and whereArgs do not reach the
      // query.
      return resolver.query(uri, projection, "assetId=?", new String[]{this.val$assetId}, sortOrder);
   }
}
