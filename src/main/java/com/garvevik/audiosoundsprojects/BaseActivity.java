package com.garvevik.audiosoundsprojects;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

/**
 * Home screen: the list of packs. A tap opens the pack in the player; an intent carrying
 * "packNumber" opens the list on that pack.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected static final String TAG = "ZDNPLX_CONTENT";

    protected boolean premiumForever = false;
    protected boolean premiumSubscription = false;

    /**
     * Starts watching the purchases; subclasses store the flags with savePremiumStatus.
     */
    protected abstract void setupPremiumStatus();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        ListView packsList = findViewById(R.id.packsList);
        packsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1,
                getResources().getStringArray(R.array.namesArray)));
        packsList.setOnItemClickListener((parent, view, position, id) -> openPack(position));

        setupPremiumStatus();
        showRequestedPack(packsList, getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showRequestedPack(findViewById(R.id.packsList), intent);
    }

    // The player's home button passes its pack as "packNumber": the list opens on that pack.
    private void showRequestedPack(ListView packsList, Intent intent) {
        if (intent.hasExtra("packNumber")) {
            int pack = intent.getIntExtra("packNumber", 0);
            packsList.setItemChecked(pack, true);
            packsList.setSelection(pack);
        }
    }

    private void openPack(int pack) {
        Intent playerIntent = new Intent(this, PlayerActivity.class);
        playerIntent.putExtra(AbstractActivity.PACK_SOUND_NUMBER_KEY, pack);
        startActivity(playerIntent);
    }

    /**
     * Stores a premium flag where MyApplication and AbstractActivity read it.
     */
    public void savePremiumStatus(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(key, value).apply();
    }
}
