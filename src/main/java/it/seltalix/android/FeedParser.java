/*
 * Declares an empty interface with no methods to implement.
 */
package it.seltalix.android;

public interface FeedParser {
}
