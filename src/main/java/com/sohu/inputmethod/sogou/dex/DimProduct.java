package com.sohu.inputmethod.sogou.dex;

import org.json.JSONObject;

/**
 * A product found by its barcode: what a product page shows, or the error the server gave.
 */
public class DimProduct {
    private String barcode;
    private final String error;
    private final String name;
    private final String brand;
    private final String price;
    private final String imageUrl;

    /**
     * Reads the server's answer: keys barcode, error, name, brand, price and image; each may be
     * missing.
     */
    public DimProduct(JSONObject json) {
        barcode = json.optString("barcode", null);
        error = json.optString("error", null);
        name = json.optString("name", null);
        brand = json.optString("brand", null);
        price = json.optString("price", null);
        imageUrl = json.optString("image", null);
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getError() {
        return error;
    }

    public String getName() {
        return name;
    }

    public String getBrand() {
        return brand;
    }

    public String getPrice() {
        return price;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
