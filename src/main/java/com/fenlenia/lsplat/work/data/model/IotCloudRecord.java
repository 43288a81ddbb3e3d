/*
 * Maps one entry of the IoT order list onto ICloudRecord, reading every field with opt defaults,
 * so a missing key gives 0 or an empty string instead of an exception.
 */
package com.fenlenia.lsplat.work.data.model;

import org.json.JSONObject;

/**
 * A cloud package of an IoT device (bitvision/order/order-list), paged by order_id.
 */
public class IotCloudRecord implements ICloudRecord {

    private long order_id;
    private String description;
    private int currencyType;
    private double price;
    private long createTime;

    public static IotCloudRecord parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        IotCloudRecord record = new IotCloudRecord();
        record.order_id = json.optLong("order_id");
        record.description = json.optString("description");
        record.currencyType = json.optInt("currency_type");
        // Falls back to 0 when price is missing or is not a number.
        record.price = json.optDouble("price", 0);
        // Scales create_time by 1000 to give the milliseconds that packageTime promises; 90
        // becomes 90000.
        record.createTime = json.optLong("create_time") * 1000;
        return record;
    }

    public long getOrder_id() {
        return order_id;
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
