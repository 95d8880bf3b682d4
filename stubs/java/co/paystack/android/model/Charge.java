/*
 * Stand-in for the Paystack Android SDK's charge: what is to be paid, and with which card.
 */
package co.paystack.android.model;

public class Charge {
    private Card card;
    private String currency, subaccount, email, reference;
    private int amount;

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setSubaccount(String subaccount) {
        this.subaccount = subaccount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }
}
