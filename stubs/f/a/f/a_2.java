package f.a.f;

/**
 * Stand-in for the crash-report library's configuration exception.
 */
public class a_2 extends Exception {

    public a_2(String message) {
        super(message);
    }

    public a_2(String message, Throwable cause) {
        super(message, cause);
    }
}
