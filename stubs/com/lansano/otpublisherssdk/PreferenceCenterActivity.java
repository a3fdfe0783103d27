// Stand-in for the consent SDK's preference center (renamed packages, not served): one switch per
// CCPA group (on: consent given), saved on the device through the tree's OptanonCookieStore.
package com.lansano.otpublisherssdk;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;

import app.consent.OptanonCookieStore;
import app.sdk.core.ConsentStatusChecker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceCenterActivity extends Activity {

    private final Map<String, Switch> switches = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ConsentStatusChecker checker = new ConsentStatusChecker(this);
        try {
            JSONArray groups = new JSONArray(getSharedPreferences("com.lansano.otpublisherssdk.Internal.preference", MODE_PRIVATE)
                    .getString("KEY_CCPA_CUSTOM_GROUP_IDS", "[]"));
            for (int i = 0; i < groups.length(); i++) {
                String groupId = groups.getString(i);
                Switch consent = new Switch(this);
                consent.setText(groupId);
                consent.setChecked(checker.checkStatus(groupId) != 0);
                switches.put(groupId, consent);
                layout.addView(consent);
            }
        } catch (JSONException e) {
            Logger.OTLogger.c("PreferenceCenter", "bad CCPA group ids " + e.getMessage());
        }
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(view -> save());
        layout.addView(save);
        setContentView(layout);
    }

    private void save() {
        List<String> groups = new ArrayList<>();
        String stored = PreferenceManager.getDefaultSharedPreferences(this).getString("optanonCookieConsentGroups", "");
        for (String pair : stored.split(",")) {
            if (!pair.isEmpty() && !switches.containsKey(pair.split(":")[0])) {
                groups.add(pair);
            }
        }
        for (Map.Entry<String, Switch> entry : switches.entrySet()) {
            groups.add(entry.getKey() + ":" + (entry.getValue().isChecked() ? 1 : 0));
        }
        try {
            String encoded = URLEncoder.encode(TextUtils.join(",", groups), "UTF-8");
            new OptanonCookieStore(this).processConsentData(new JSONObject().put("groups", encoded).toString());
        } catch (JSONException | UnsupportedEncodingException e) {
            Logger.OTLogger.c("PreferenceCenter", "consent not saved " + e.getMessage());
        }
        setResult(RESULT_OK);
        finish();
    }
}
