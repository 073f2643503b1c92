package f.a.f;

/**
 * Stand-in for the crash-report library's report sender type.
 */
public interface d_2 {
}
