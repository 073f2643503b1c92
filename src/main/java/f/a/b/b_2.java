/*
 * Turns each string in config.x into a Uri, keeping input order; strings that throw while parsing
 * are logged through ACRA and left out of the returned list.
 */
package f.a.b;

import android.content.Context;
import android.net.Uri;

import f.a.f.f_2;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

public class b_2 implements a_2
{
    public List<Uri> a(Context context, f_2 config)
    {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String str : config.x)
        {
            try
            { uris.add(Uri.parse(str)); }
            catch (Exception ex)
            {
                ACRA.log.a(ACRA.LOG_TAG, "Failed to parse Uri " + str, ex);
            }
        }
        return uris;
    }
}
