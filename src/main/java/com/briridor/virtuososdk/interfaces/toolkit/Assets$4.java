/*
 * Supplies a cursor over the URI returned by the enclosing Assets' internalRootUri(), with no
 * projection or selection and only the caller's sort order.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.database.Cursor;

class Assets$4 extends Assets.NullAssetProvider {
   final Assets this$0;

   Assets$4(Assets assets) {
      assets.super();
      this.this$0 = assets;
   }

   public Cursor getCursor(String[] projection, String where, String[] whereArgs, String sortOrder) {
      return this.this$0.context.getContentResolver().query(this.this$0.internalRootUri(), (String[])null, (String)null, (String[])null, sortOrder);
   }
}
