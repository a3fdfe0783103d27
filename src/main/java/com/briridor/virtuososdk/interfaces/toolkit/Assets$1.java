/*
 * Supplies a cursor over the provider's content table for the enclosing Assets instance, querying
 * with no projection or selection and passing only the caller's sort order.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

class Assets$1 extends Assets.NullAssetProvider {
   final Assets this$0;

   Assets$1(Assets assets) {
      assets.super();
      this.this$0 = assets;
   }

   public Cursor getCursor(String[] projection, String where, String[] whereArgs, String sortOrder) {
      ContentResolver resolver = this.this$0.context.getContentResolver();
      Uri uri = Uri.parse("content://" + this.this$0.authority + "/content");
      return resolver.query(uri, (String[])null, (String)null, (String[])null, sortOrder);
   }
}
