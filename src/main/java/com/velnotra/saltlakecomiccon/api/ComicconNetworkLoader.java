/*
 * Subclass of the library's RetrofitNetworkLoader that adds no members of its own.
 */
package com.velnotra.saltlakecomiccon.api;

import com.kr4.simplenetworking.RetrofitNetworkLoader;

public class ComicconNetworkLoader extends RetrofitNetworkLoader {
}
