package f.a.f;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the crash-report library's configuration: the attachment Uri strings and the
 * senders.
 */
public class f_2 {
    public List<String> x = new ArrayList<>();
    public List<d_2> D = new ArrayList<>();
}
