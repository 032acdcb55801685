package com.galvivo.impl.iap;

import org.json.JSONObject;

/**
 * A product as the market reports it.
 */
public class MarketProduct {

    public JSONObject toJSONObject() {
        return null;
    }
}
