/*
 * Callback reporting either a resolved media source string or an error message.
 */
package com.dravetec.core.adobe;

public interface StreamUrlCallback {
  void onSuccess(String mediaSource);
  void onFailure(String errorMessage);
}
