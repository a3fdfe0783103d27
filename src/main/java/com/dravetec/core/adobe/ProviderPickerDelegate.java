/*
 * Callback asked to show the provider picker screen.
 */
package com.dravetec.core.adobe;

public interface ProviderPickerDelegate {
    void showPickerScreen();
}
