/* Stand-in for the in-app billing service (not rebuilt here): the items owned, which are none. */
package billing;

public class Inventory {

    public Purchase getPurchase(String sku) {
        return null;
    }
}
