package com.selveno.call_a_com.Dashboard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selveno.call_a_com.R;

public class DashboardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
    }
}
