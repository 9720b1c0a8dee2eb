/* Stand-in for the spotlight overlay library (not served here): told when a target is shown (a) and hidden (b). */
package i6;

public interface b_2 {

    void a();

    void b();
}
