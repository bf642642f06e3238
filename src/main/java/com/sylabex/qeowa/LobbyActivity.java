/*
 * Lobby screen that shows the saved cash and level and opens SlotActivity when the game image is
 * tapped. Both values come from the same "Account" preferences that SlotActivity saves on pause.
 * They are read again on restart, so returning from the slot screen shows the new balance.
 */
package com.sylabex.qeowa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class LobbyActivity extends AppCompatActivity {

    private static final String PREFS_FILE = "Account";
    private static final String PREF_CASH = "Cash";
    private static final String PREF_LEVEL = "Level";

    ImageView imgThirdGame;
    TextView tvCash;
    TextView tvLevel;
    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // com.lib.MainActivity is started with a splash asset and a colour as extras, before this
        // screen's layout is even set, so it comes up on top of the lobby.
        startActivity(
                new Intent(this, com.lib.MainActivity.class)
                        .putExtra("DRAWABLE", "file:///android_asset/splash.gif")
                        .putExtra("COLOR", "#ecf0f1"));
        setContentView(R.layout.activity_lobby);

        imgThirdGame = findViewById(R.id.thirdGame);
        tvCash = findViewById(R.id.tvCash);
        tvLevel = findViewById(R.id.tvLevel);

        settings = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        getAccount();

        imgThirdGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failure to open the slot screen becomes a long toast with the exception text
                // instead of a crash.
                try {
                    Intent intent = new Intent(getApplicationContext(), SlotActivity.class);
                    startActivity(intent);
                } catch ( Exception e)
                {
                    Toast.makeText(getApplicationContext(), "Exeption: " + e, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getAccount();
    }

    /**
     * With nothing saved, it shows 500 cash and level 1. Both are stored as strings.
     */
    public void getAccount() {
        String cash = settings.getString(PREF_CASH, "500");
        tvCash.setText(cash);
        String level = settings.getString(PREF_LEVEL, "1");
        tvLevel.setText(level);
    }
}
