/*
 * Stand-in for the store's billing service: nothing is ever paid here.
 */
package billing;

public class BillingService {

    /** Returns the purchase's data when paid, else null. */
    public static String purchase(String sku, String developerPayload) {
        return null;
    }
}
