/*
 * Shows the about layout under its own toolbar with an up arrow. Both the up arrow and the back
 * key go through goBack, which reopens MainActivity and finishes this screen.
 */
package com.ixlevex.keylines.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixlevex.keylines.R;

/**
 * The about screen, opened from the main menu. Back returns to MainActivity.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar aboutToolbar = (Toolbar) findViewById(R.id.about_toolbar);
        aboutToolbar.setTitle(R.string.about_title);
        setSupportActionBar(aboutToolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBack();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    public void goBack() {
        // FLAG_ACTIVITY_CLEAR_TOP closes whatever screens sit above an existing MainActivity in
        // the task, rather than adding another MainActivity on top of them.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
