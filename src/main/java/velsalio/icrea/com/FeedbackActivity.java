/*
 * Checks that the feedback box is not blank, then builds a mailto intent addressed to the
 * feedback_email string. The subject is the app name plus the screen title, the body is the
 * trimmed text, and the screen closes once a mail app accepts the intent.
 */
package velsalio.icrea.com;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Hands the typed feedback to the device's mail app.
 */
public class FeedbackActivity extends Activity {

    EditText _txtFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        _txtFeedback = (EditText) findViewById(R.id.txtFeedback);
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = _txtFeedback.getText().toString().trim();
                // Text that is empty or only whitespace keeps the screen open and marks the field
                // with an error.
                if (message.isEmpty()) {
                    _txtFeedback.setError(getString(R.string.error_field_required));
                    return;
                }
                // ACTION_SENDTO with a mailto URI limits the handlers to email apps.
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
                mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.title_activity_feedback));
                mail.putExtra(Intent.EXTRA_TEXT, message);
                try {
                    startActivity(mail);
                    // The screen closes only after startActivity succeeds, so when no mail app
                    // exists it stays open and the typed text is kept.
                    finish();
                } catch (ActivityNotFoundException e) {
                    Utility.showToastMessage(FeedbackActivity.this, "No mail app is installed");
                }
            }
        });
    }
}
