package com.galvivo.impl.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as a market reports it, sent to the server in "market_product_list". The Lebi market
 * reports none: the server holds its products.
 */
public class MarketProduct {
    public String marketPid;

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("marketPid", marketPid);
    }
}
