/*
 * Declares a single method, a(), that returns a boolean.
 */
package f.a;

public interface b_2 {
    boolean a();
}
