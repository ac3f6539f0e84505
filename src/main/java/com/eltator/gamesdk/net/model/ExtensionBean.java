/*
 * Holds the title, body and description blocks of a pay order, plus its discount label, the price
 * after discount and an int discount flag.
 */
package com.eltator.gamesdk.net.model;

/**
 * Display texts of a pay order, parsed from TWPayParams.getExtension().
 */
public class ExtensionBean {
    private String body_block;
    private String desc_block;
    private String title_block;
    private String discount_label;
    private String after_discount_money;
    /**
     * An int flag rather than a boolean; as a primitive it reads 0 when nothing sets it.
     */
    private int has_discount;

    public String getBody_block() {
        return body_block;
    }

    public String getDesc_block() {
        return desc_block;
    }

    public String getTitle_block() {
        return title_block;
    }

    public String getDiscount_label() {
        return discount_label;
    }

    /**
     * A string, so the amount shows exactly as sent, with no rounding.
     */
    public String getAfter_discount_money() {
        return after_discount_money;
    }

    public int getHas_discount() {
        return has_discount;
    }
}
