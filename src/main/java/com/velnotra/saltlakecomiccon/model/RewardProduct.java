package com.velnotra.saltlakecomiccon.model;

import java.util.Map;

/**
 * A reward from the points store; cost is in points.
 */
public class RewardProduct {

    public String name;
    public String cost;

    public RewardProduct(Map<String, Object> data) {
        name = (String) data.get("name");
        // The cost stays the string as sent. A numeric value in the map would fail this cast.
        cost = (String) data.get("cost");
    }
}
