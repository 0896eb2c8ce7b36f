/*
 * Subclass that only names the loader; it adds nothing to ComicconNetworkLoader.
 */
package com.velnotra.saltlakecomiccon.api;

public class ComicConDataAPI extends ComicconNetworkLoader {
}
