/*
 * Holds a single shared constant: the base address for small media images.
 */
package com.velnotra.saltlakecomiccon.utils;

public class Constants
{
    public static final String BASE_IMAGE_URL = "http://media-cache.example/attachments/media/small";
}
