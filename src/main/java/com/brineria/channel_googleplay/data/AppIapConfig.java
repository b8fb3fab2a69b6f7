package com.brineria.channel_googleplay.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-app purchase table read from gpc.bin: each game product ID with its Google Play SKU and
 * consumable flag, and the licence key Billing checks purchase signatures with.
 */
public class AppIapConfig {
    public String LCKey = "";
    public List<IapItem> Items = new ArrayList<>();

    public static class IapItem {
        public String ProductID;
        public String SKU;
        public boolean Consumable;

        public IapItem(String productID, String sku, boolean consumable) {
            ProductID = productID;
            SKU = sku;
            Consumable = consumable;
        }

        public boolean IsConsumable() {
            return Consumable;
        }
    }

    /** An unknown product ID gives an item with no SKU, so its purchase fails at once. */
    public IapItem findSKUByProductID(String productID) {
        for (IapItem item : Items) {
            if (item.ProductID.equals(productID))
                return item;
        }
        return new IapItem(productID, null, false);
    }

    public String findProductIDBypSKU(String sku) {
        for (IapItem item : Items) {
            if (item.SKU.equals(sku))
                return item.ProductID;
        }
        return null;
    }

    public List<String> getAllSku() {
        List<String> skus = new ArrayList<>();
        for (IapItem item : Items)
            skus.add(item.SKU);
        return skus;
    }
}
