package com.briridor.virtuososdk.internal.interfaces.concurrent;

/**
 * A convenience class for using in collections that need to be filtered.
 *
 * @param <TResult> The type of result to be returned by the filtering.
 * @param <TArgs>   The type of arguments that the filter filters on.
 */
public interface Filter<TResult, TArgs> {
    /**
     * Implementations decide what the result means, such as a boolean for inclusion.
     */
    public TResult apply(TArgs args);
}
