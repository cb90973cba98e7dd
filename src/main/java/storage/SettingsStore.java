package storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.remote.Brand;
import app.remote.DeviceConfig;
import app.remote.ServiceKind;

/** The saved configs of the two kinds and the TV's token, in the app's preferences. */
public final class SettingsStore {
    public final SharedPreferences prefs;

    public SettingsStore(Context context) {
        prefs = context.getSharedPreferences("elnorel", Context.MODE_PRIVATE);
    }

    /** The config SetupClickListener saved for this kind, or null when no brand or address is saved. */
    public DeviceConfig load(ServiceKind kind) {
        String brandKey = prefs.getString("brand_" + kind.key, null);
        String ip = prefs.getString("ip_" + kind.key, "");
        for (Brand brand : Brand.values()) {
            if (brand.key.equals(brandKey) && ip.length() > 0) {
                return new DeviceConfig(brand, ip, prefs.getString("extra_" + kind.key, ""));
            }
        }
        return null;
    }

    /** The token (or client-key) the TV handed back, "" when none. */
    public String getToken() {
        return prefs.getString("token_" + ServiceKind.TV.key, "");
    }

    public void saveToken(String token) {
        prefs.edit().putString("token_" + ServiceKind.TV.key, token).apply();
    }
}
