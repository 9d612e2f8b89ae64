/*
 * Sign-in entry screen: onCreate inflates the authorization layout and makes its enter button open
 * EnterPasswordActivity, while the back key is held here and only shows a short toast.
 */
package ru.galrinia.smsactivate.activity.authorizationActivity.authorization;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ru.galrinia.smsactivate.R;
import ru.galrinia.smsactivate.activity.authorizationActivity.enterPassword.EnterPasswordActivity;

public final class AuthorizationActivity extends AppCompatActivity {

    public static final void openEnterPassword(AuthorizationActivity this$0, View v) {
        Intent intent = new Intent(this$0, EnterPasswordActivity.class);

        this$0.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the back key cannot close this screen; the user
        // has to go on through the enter button.
        Toast.makeText(this,
                "\u0412\u043e\u0439\u0434\u0438\u0435\u0442\u0435 \u0432 \u0441\u0438\u0441\u0442\u0435\u043c\u0443",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);
        ((Button) findViewById(R.id.button_enter_authorization)).setOnClickListener(v -> openEnterPassword(this, v));
    }

}
