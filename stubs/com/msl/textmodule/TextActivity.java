// Stand-in for the outside text module's text entry screen (com.msl.textmodule, not served): OK returns RESULT_OK with
// the extras it was given and the typed text under "text"; an empty text is refused; back returns RESULT_CANCELED.
package com.msl.textmodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.wrongturn.magicphotolab.R;

public class TextActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textmodule_activity_text);
        final EditText editText = findViewById(R.id.textmodule_text);
        editText.setText(getIntent().getStringExtra("text"));
        findViewById(R.id.textmodule_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                if (text.trim().isEmpty()) {
                    Toast.makeText(TextActivity.this, R.string.textmodule_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtras(getIntent()).putExtra("text", text));
                finish();
            }
        });
    }
}
