/*
 * Takes a question and an answer, refuses the pair if either is empty, and otherwise stores both
 * in the shared preferences and opens the main screen. The forgot-password screen later reads
 * these two values back.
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
 * Asked for after the first unlock: a question and its answer, which later let a forgotten PIN be
 * set anew. A blank field is refused; else both are stored and the main screen opens.
 */
public class Activity_Security_Question_Setup extends AppCompatActivity {

    EditText questionField;
    EditText answerField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question_setup);
        questionField = (EditText) findViewById(R.id.editTextQuestion);
        answerField = (EditText) findViewById(R.id.editTextAnswer);

        findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String question = questionField.getText().toString();
                String answer = answerField.getText().toString();
                // Either empty field blocks saving, so a question is never stored without its
                // answer or an answer without its question.
                if (question.equals("") || answer.equals("")) {
                    Toast.makeText(Activity_Security_Question_Setup.this,
                            "Question and answer can not be blank", Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
                    // Both values go into one editor, so a single apply() writes them together.
                    prefs.edit().putString(AppConstants.KEY_SECURITY_QUESTION, question)
                            .putString(AppConstants.KEY_SECURITY_ANSWER, answer).apply();
                    startActivity(new Intent(Activity_Security_Question_Setup.this, MainActivity.class));
                    // Finishing drops this screen from the back stack, so back from the main
                    // screen does not return to it.
                    finish();
                }
            }
        });
    }
}
