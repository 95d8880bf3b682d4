/*
 * Stand-in for the Paystack Android SDK's card: the number (Luhn), expiry and CVV are checked for
 * real.
 */
package co.paystack.android.model;

import java.util.Calendar;

public class Card {
    private final String number, cvc;
    private final int expiryMonth, expiryYear;

    public Card(String number, Integer expiryMonth, Integer expiryYear, String cvc) {
        this.number = number == null ? "" : number.replaceAll("[\\s-]", "");
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear < 100 ? 2000 + expiryYear : expiryYear;
        this.cvc = cvc == null ? "" : cvc.trim();
    }

    public boolean isValid() {
        return validNumber() && validExpiry() && cvc.matches("\\d{3,4}");
    }

    private boolean validNumber() {
        if (!number.matches("\\d{12,19}"))
            return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9)
                    d -= 9;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    private boolean validExpiry() {
        if (expiryMonth < 1 || expiryMonth > 12)
            return false;
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;
        return expiryYear > year || (expiryYear == year && expiryMonth >= month);
    }
}
