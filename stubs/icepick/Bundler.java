// Stand-in for the Icepick 3 runtime (library not served): the type of the custom-field bundlers
// that the generated injectors hand to Injector.Helper (none of the tree's fields needs one).
package icepick;

/**
 * Declares no methods in this stub, unlike Icepick's Bundler, which declares put and get.
 */
public interface Bundler<T> {
}
