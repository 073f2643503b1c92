/*
 * Declares a, which maps a Context and an f_2 to a list of Uris.
 */
package f.a.b;

import android.content.Context;
import android.net.Uri;

import f.a.f.f_2;

import java.util.List;

public interface a_2 {
    List<Uri> a(Context context, f_2 config);
}
