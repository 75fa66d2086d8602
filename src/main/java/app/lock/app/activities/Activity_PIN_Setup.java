/*
 * Takes a PIN from one text field and, when it is not empty, saves it to the shared preference
 * file and hands over to the lock screen, which then asks for that PIN. An empty entry only shows
 * a toast and leaves this screen open.
 */
package app.lock.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.lock.app.utils.AppConstants;

import net.image.vault.R;

/**
 * Sets the PIN, on the first start or after the security question was answered. A blank PIN is
 * refused; a saved one is stored under KEY_PIN and the lock screen opens to ask for it.
 */
public class Activity_PIN_Setup extends AppCompatActivity {

    EditText pinField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_setup);
        pinField = (EditText) findViewById(R.id.editTextPin);

        findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinField.getText().toString();
                // Only the exact empty string is refused; no length or digit check is made here.
                if (pin.equals("")) {
                    Toast.makeText(Activity_PIN_Setup.this, "PIN can not be blank",
                            Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
                    // apply() writes to disk in the background but updates the in-memory
                    // preferences at once, so the lock screen started next reads the new PIN.
                    prefs.edit().putString(AppConstants.KEY_PIN, pin).apply();
                    startActivity(new Intent(Activity_PIN_Setup.this, Activity_Login.class));
                    // Finishing removes this screen from the back stack, so back from the lock
                    // screen does not return here.
                    finish();
                }
            }
        });
    }
}
