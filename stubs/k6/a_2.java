/* Stand-in for the spotlight overlay library (not served here): a circle of the given radius around the target. */
package k6;

public class a_2 {

    final int radius;

    public a_2(int radius) {
        this.radius = radius;
    }
}
