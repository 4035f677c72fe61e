/*
 * Pairs a payment message with its price, kept as text rather than a number; both start null.
 */
package model;

public class PaymentOption {

    public String payMessage;
    public String price;

    public String getPayMessage() {
        return payMessage;
    }

    public void setPayMessage(String payMessage) {
        this.payMessage = payMessage;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
