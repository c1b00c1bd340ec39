/*
 * Shows the welcome layout and opens CreateAccountActivity when the create-account button is
 * tapped.
 */
package com.selveno.call_a_com.SignupReg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.selveno.call_a_com.R;

/**
 * A new user's first screen: leads to account creation.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btnCreateAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so Back from account creation returns here.
                startActivity(new Intent(WelcomeActivity.this, CreateAccountActivity.class));
            }
        });
    }
}
