/*
 * Raw ArrayList whose get returns a fresh deepClone of the stored element rather than the element
 * itself.
 */
package com.dravetec.core.utils;

import java.util.ArrayList;

public class DeepCloneableList<T extends DeepCloneable> extends ArrayList {
    @Override
    public T get(int index) {
        return (T) ((DeepCloneable) super.get(index)).deepClone();
    }
}
