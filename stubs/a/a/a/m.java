package a.a.a;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Stand-in for the support library's shortened activity base: hands on to androidx's
 * AppCompatActivity.
 */
public class m extends AppCompatActivity {

    /** Makes the toolbar this activity's action bar. */
    public void a(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }
}
