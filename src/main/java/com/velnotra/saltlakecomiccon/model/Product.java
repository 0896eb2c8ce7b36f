/*
 * Plain holder with a private text string and a public map P, both null.
 */
package com.velnotra.saltlakecomiccon.model;

import java.util.Map;

public class Product {

    private String text;
    public Map<String, Object> P;
}
