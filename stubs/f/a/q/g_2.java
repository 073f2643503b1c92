package f.a.q;

/**
 * Stand-in for the crash-report library's exception for a missing system service.
 */
public class g_2 extends Exception {

    public g_2(String message) {
        super(message);
    }
}
