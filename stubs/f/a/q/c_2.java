package f.a.q;

/**
 * Stand-in for the crash-report library's class that guards the installation file.
 */
public final class c_2 {
}
