package com.kr4.simplenetworking;

/**
 * Common type of the app's Retrofit API classes; each builds its own Retrofit.
 */
public class RetrofitNetworkLoader {
}
