// Stands in for appcompat-v7's deprecated ActionBarActivity.
package android.support.v7.app;

public class ActionBarActivity extends AppCompatActivity {
}
