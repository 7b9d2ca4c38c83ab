package com.belmeza.carsclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.belmeza.carsclient.base.utils.SharedPrefUtils;

/**
 * Launcher: a saved user goes to the map (which logs in again), anyone else to the login screen.
 */
public class WelcomeActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent;
        // Both the saved username and the saved password must be non-empty; getString returns ""
        // for a missing key, so a missing entry also leads to login.
        if (!TextUtils.isEmpty(SharedPrefUtils.getString("SP_USERNAME"))
                && !TextUtils.isEmpty(SharedPrefUtils.getString("SP_PWD")))
        {
            intent = new Intent(this, MainActivity2.class);
            intent.putExtra("From_welComeActivity", true);
        } else
        {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        // finish() drops this screen, so Back from the next screen does not come here.
        finish();
    }
}
