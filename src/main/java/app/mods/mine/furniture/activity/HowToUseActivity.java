package app.mods.mine.furniture.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.mods.mine.furniture.R;

/**
 * Shows the instructions for downloading and installing a map.
 */
public class HowToUseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use);
    }
}
