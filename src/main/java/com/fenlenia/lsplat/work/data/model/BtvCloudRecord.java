/*
 * Built only through parse, which copies one order-list JSON entry into fields that the
 * ICloudRecord accessors return unchanged; packageTime returns the creation time.
 */
package com.fenlenia.lsplat.work.data.model;

import org.json.JSONObject;

/**
 * A cloud package bought on the own cloud (origin/order/order-list): description, currency_type,
 * price, create_time in seconds.
 */
public class BtvCloudRecord implements ICloudRecord {

    private String description;
    private int currencyType;
    private double price;
    private long createTime;

    public static BtvCloudRecord parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        BtvCloudRecord record = new BtvCloudRecord();
        record.description = json.optString("description");
        record.currencyType = json.optInt("currency_type");
        // A missing or non-numeric price reads as 0.
        record.price = json.optDouble("price", 0);
        // Seconds are scaled to milliseconds, so 120 becomes 120000; a missing create_time gives
        // 0.
        record.createTime = json.optLong("create_time") * 1000;
        return record;
    }

    @Override
    public String description() {
        return description;
    }

    @Override
    public int currencyType() {
        return currencyType;
    }

    @Override
    public double price() {
        return price;
    }

    @Override
    public long packageTime() {
        return createTime;
    }
}
