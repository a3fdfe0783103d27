/*
 * Holds two values of independent generic types, each readable and replaceable after construction.
 */
package com.meltanix.mobile.ui.utils;

public class MutablePair <F, S>{
    private F first;
    private S second;

    public MutablePair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public void setFirst(F first) {
        this.first = first;
    }

    public S getSecond() {
        return second;
    }

    public void setSecond(S second) {
        this.second = second;
    }
}
