package com.draratro.aquacontroller.View.Fragments.Preference;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.draratro.aquacontroller.Controller.DataHelper.Constants;
import com.draratro.aquacontroller.R;

/**
 * Dialog-styled screen opened by the splash settings button: the user types a controller's IPv4
 * address, which is saved without device info (SplashActivity reloads its list on resume).
 */
public class DialogPreferences extends AppCompatActivity {

    private EditText addressEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_preferences);
        setTitle(R.string.dialog_add_title);

        addressEdit = findViewById(R.id.ip_address_edit);
        Button okButton = findViewById(R.id.ip_address_ok);
        okButton.setOnClickListener(v -> SaveAddress());
    }

    /**
     * An empty or malformed address is refused with an error on the field and nothing is saved.
     */
    private void SaveAddress() {
        String address = addressEdit.getText().toString().trim();

        if (address.isEmpty()) {
            addressEdit.setError(getString(R.string.dialog_add_empty));
            return;
        }
        if (!Constants.PATTERN.matcher(address).matches()) {
            addressEdit.setError(getString(R.string.dialog_add_invalid));
            return;
        }

        ShareManager.getInstance(this).AddIPDevices(address, null);
        finish();
    }
}
