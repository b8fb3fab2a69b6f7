package com.brineria.gameworks_payment_java.payment;

/**
 * The price of one game product, as the game gets it in the price table.
 */
public class GProductPrice {
    public String ProductID;
    public String LocalizedPrice;
    public String Price;
    public String CurrencyType;
}
