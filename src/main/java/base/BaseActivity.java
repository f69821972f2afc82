package base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** An activity that shows the layout its subclass names. */
public abstract class BaseActivity extends AppCompatActivity {
    public abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
    }
}
