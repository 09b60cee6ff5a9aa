/*
 * Shows a start screen with its action bar hidden; pressing the sign button opens the next screen
 * and finishes this one, so Back from there does not return here.
 */
package kr.ac.lanririo.vision.emr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import kr.ac.lanririo.vision.emr.urivet.R;

public class StartActivity  extends AppCompatActivity implements View.OnClickListener{
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSignUser) {
            Intent startIntent;
            if ("ACME".equals("ACME")) {
                startIntent = new Intent(this, FirstActivity.class);
            } else {
                startIntent = new Intent(this, MainActivity.class);
            }
            startActivity(startIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        getSupportActionBar().hide();

        Button btnSignUser = (Button) findViewById(R.id.btnSignUser);
        // The activity itself is the click listener, and onClick filters by view id.
        btnSignUser.setOnClickListener(this);
    }
}
