/*
 * Shows the stored security question and compares a typed answer with the stored one. A match
 * opens PIN setup, where saving replaces the old PIN; anything else shows a toast.
 */
package app.lock.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.lock.app.utils.AppConstants;

import net.image.vault.R;

/**
 * Opened from the lock screen's forgot-password item: shows the stored question, and the right
 * answer opens PIN setup so that a new PIN can be set. A wrong or blank answer is refused.
 */
public class Activity_Security_Question_Forget extends AppCompatActivity {

    EditText answerField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question_forget);
        // Declared final so the click listener can read it; the question falls back to an empty
        // string when none was stored.
        final SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
        ((TextView) findViewById(R.id.textViewQuestion))
                .setText(prefs.getString(AppConstants.KEY_SECURITY_QUESTION, ""));
        answerField = (EditText) findViewById(R.id.editTextAnswer);

        findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String answer = answerField.getText().toString();
                // The empty check comes first, so a blank entry is refused even when no answer was
                // stored and the lookup returns its default. The match is exact and
                // case-sensitive.
                if (answer.equals("") || !answer.equals(prefs.getString(AppConstants.KEY_SECURITY_ANSWER, ""))) {
                    Toast.makeText(Activity_Security_Question_Forget.this, "Wrong answer",
                            Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(Activity_Security_Question_Forget.this, Activity_PIN_Setup.class));
                    // Finishing keeps this screen off the back stack once the answer has been
                    // accepted.
                    finish();
                }
            }
        });
    }
}
