/* Stand-in for the in-app billing service (not rebuilt here): a purchase; the stand-in makes none. */
package billing;

public class Purchase {

    private final String sku;
    private final String token;

    public Purchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
