package kr.dradavan.light;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// Settings: the values take effect when the app next starts

public class PrefActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
