/*
 * Shows the post-unlock layout and opens the vault activity when its vault button is tapped.
 */
package app.lock.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.lock.app.vault.Activity_Vault;

import net.image.vault.R;

/**
 * The screen after unlocking: its one button opens the vault.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.buttonVault).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so leaving the vault with back returns here.
                startActivity(new Intent(MainActivity.this, Activity_Vault.class));
            }
        });
    }
}
