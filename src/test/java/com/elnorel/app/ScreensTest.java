/*
 * Covers the screens with no server running: HomeActivity's status lines and buttons,
 * HelpActivity, and SetupActivity's brand list, restore and Save. It also checks how
 * RemoteActivity binds its keys. Saved configs live in the elnorel shared preferences under
 * brand_, ip_, extra_ and token_ keys followed by the kind, tv or rx. The save helper writes them
 * with commit, so the next activity built reads them at once. Clicks are checked through the
 * intent Robolectric records as the next started activity, and that activity is built only where
 * its own screen is tested.
 */
package com.elnorel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.remote.Brand;
import app.remote.KeyTouchListener;
import app.remote.RemoteKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The screens as HomeActivity joins them: home, help, setup and the remote's binding. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * This is the same store the app reads; saveStoresTheKindAloneAndOpensItsRemote expects it to
     * start empty, since Robolectric gives each test a fresh application.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("elnorel", Context.MODE_PRIVATE);
    }

    static void save(String kind, String brand, String ip, String extra) {
        prefs().edit().putString("brand_" + kind, brand).putString("ip_" + kind, ip).putString("extra_" + kind, extra).commit();
    }

    /**
     * Each call takes the latest recorded intent off the shadow, so every click is checked right
     * after it.
     */
    static Intent next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void homeShowsStatusAndRefreshesOnResume() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        TextView tv = home.get().findViewById(R.id.tvStatus);
        TextView rx = home.get().findViewById(R.id.rxStatus);
        assertEquals(home.get().getString(R.string.status_not_set), tv.getText().toString());
        assertEquals(home.get().getColor(R.color.text_secondary), tv.getCurrentTextColor());
        assertEquals(home.get().getString(R.string.status_not_set), rx.getText().toString());
        // A brand without an address, or an address without a known brand, is no config.
        save("tv", "roku", "", "");
        save("rx", "philips2", "10.0.0.6", "");
        // pause then resume makes the home screen read the values saved after setup.
        home.pause().resume();
        assertEquals(home.get().getString(R.string.status_not_set), tv.getText().toString());
        assertEquals(home.get().getString(R.string.status_not_set), rx.getText().toString());
        save("tv", "roku", "10.0.0.5", "");
        home.pause().resume();
        // A full config shows a check mark, the brand label, two spaces and the address, in the
        // success colour.
        assertEquals("✓ Roku  10.0.0.5", tv.getText().toString());
        assertEquals(home.get().getColor(R.color.success), tv.getCurrentTextColor());
        assertEquals(home.get().getString(R.string.status_not_set), rx.getText().toString());
    }

    @Test
    public void homeButtonsOpenSetupRemoteAndHelp() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnTvOpen).performClick();
        Intent i = next(home);
        assertEquals(SetupActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("tv", i.getStringExtra("kind"));
        home.findViewById(R.id.btnRxOpen).performClick();
        i = next(home);
        assertEquals(SetupActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("rx", i.getStringExtra("kind"));
        save("rx", "enigma2", "10.0.0.9", "root:pw");
        home.findViewById(R.id.btnRxOpen).performClick();
        // Once rx has a full config, its open button goes straight to the remote instead of to
        // setup.
        assertEquals(RemoteActivity.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.btnRxSetup).performClick();
        assertEquals(SetupActivity.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.btnTvSetup).performClick();
        assertEquals(SetupActivity.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.btnHelp).performClick();
        i = next(home);
        assertEquals(HelpActivity.class.getName(), i.getComponent().getClassName());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, i).setup().get();
        assertEquals(help.getString(R.string.help_title), ((TextView) help.findViewById(R.id.tvTitle)).getText().toString());
        help.findViewById(R.id.btnBack).performClick();
        // The back button finishes the help screen.
        assertTrue(help.isFinishing());
    }

    static SetupActivity setup(String kind) {
        return Robolectric.buildActivity(SetupActivity.class, new Intent().putExtra("kind", kind)).setup().get();
    }

    @Test
    public void setupListsTheKindsBrandsAndTheirHints() {
        SetupActivity a = setup("tv");
        Spinner sp = a.findViewById(R.id.spBrand);
        EditText extra = a.findViewById(R.id.etExtra);
        TextView hint = a.findViewById(R.id.tvHint);
        // The tv list holds all six brands in enum order, so a spinner position equals the Brand
        // ordinal; the rx list holds only Enigma2.
        assertEquals(6, sp.getCount());
        for (int i = 0; i < 6; i++) assertEquals(Brand.values()[i].label, sp.getItemAtPosition(i));
        assertEquals(Brand.ANDROID_TV.hint, hint.getText().toString());
        // The first brand needs no extra field, while Sony shows it with the PSK hint.
        assertEquals(View.GONE, extra.getVisibility());
        sp.setSelection(3);
        // Idling runs the spinner's selection callback, which updates the hint and the extra
        // field.
        shadowOf(a.getMainLooper()).idle();
        assertEquals(Brand.SONY.hint, hint.getText().toString());
        assertEquals(View.VISIBLE, extra.getVisibility());
        assertEquals(a.getString(R.string.extra_psk), extra.getHint().toString());

        SetupActivity rx = setup("rx");
        Spinner rxBrands = rx.findViewById(R.id.spBrand);
        assertEquals(1, rxBrands.getCount());
        assertEquals(Brand.ENIGMA2.label, rxBrands.getItemAtPosition(0));
        assertEquals(rx.getString(R.string.extra_auth), ((EditText) rx.findViewById(R.id.etExtra)).getHint().toString());

        save("tv", "sony", "10.0.0.7", "1234");
        SetupActivity filled = setup("tv");
        // The stored brand sony is restored at position 3, its ordinal.
        assertEquals(3, ((Spinner) filled.findViewById(R.id.spBrand)).getSelectedItemPosition());
        assertEquals("10.0.0.7", ((EditText) filled.findViewById(R.id.etIp)).getText().toString());
        assertEquals("1234", ((EditText) filled.findViewById(R.id.etExtra)).getText().toString());
    }

    @Test
    public void saveStoresTheKindAloneAndOpensItsRemote() {
        SetupActivity a = setup("tv");
        a.findViewById(R.id.btnSave).performClick();
        TextView status = a.findViewById(R.id.tvStatus);
        assertEquals("اكتب عنوان الجهاز الأول", status.getText().toString());
        assertEquals(a.getColor(R.color.error), status.getCurrentTextColor());
        // With an empty address Save writes nothing at all.
        assertTrue(prefs().getAll().isEmpty());

        prefs().edit().putString("token_tv", "old").commit();
        save("rx", "enigma2", "10.0.0.9", "");
        ((EditText) a.findViewById(R.id.etIp)).setText(" 10.0.0.3 ");
        ((EditText) a.findViewById(R.id.etExtra)).setText("ignored");
        // The address is stored trimmed, the extra is stored empty for a brand without an extra
        // field, and the old token is removed because the tv config changed. The rx keys are left
        // as they were.
        a.findViewById(R.id.btnSave).performClick();
        assertEquals("androidtv", prefs().getString("brand_tv", null));
        assertEquals("10.0.0.3", prefs().getString("ip_tv", null));
        assertEquals("", prefs().getString("extra_tv", null));
        assertNull(prefs().getString("token_tv", null));
        assertEquals("10.0.0.9", prefs().getString("ip_rx", null));
        Intent i = next(a);
        assertEquals(RemoteActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("tv", i.getStringExtra("kind"));
        // Save finishes setup after starting the remote.
        assertTrue(a.isFinishing());

        // Same brand and address: the token stays.
        prefs().edit().putString("token_tv", "kept").commit();
        SetupActivity again = setup("tv");
        again.findViewById(R.id.btnSave).performClick();
        assertEquals("kept", prefs().getString("token_tv", null));
    }

    @Test
    public void remoteBindsEveryKeyButton() {
        save("tv", "philips", "10.0.0.4", "");
        RemoteActivity r = Robolectric.buildActivity(RemoteActivity.class, new Intent().putExtra("kind", "tv")).setup().get();
        // The title shows the brand label, and the status shows a dot before the saved address.
        assertEquals("Philips", ((TextView) r.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("● 10.0.0.4", ((TextView) r.findViewById(R.id.tvStatus)).getText().toString());
        java.util.Set<RemoteKey> bound = java.util.EnumSet.noneOf(RemoteKey.class);
        collect(r.findViewById(R.id.keys), bound);
        // Every RemoteKey must be bound to some tagged button in the keys layout.
        assertEquals(java.util.EnumSet.allOf(RemoteKey.class), bound);

        RemoteActivity none = Robolectric.buildActivity(RemoteActivity.class, new Intent().putExtra("kind", "rx")).setup().get();
        // rx has no saved config, so the remote finishes at once and opens setup instead.
        assertTrue(none.isFinishing());
        assertEquals(SetupActivity.class.getName(), next(none).getComponent().getClassName());
    }

    /**
     * Walks the view tree; each tagged leaf must carry a KeyTouchListener whose key name equals
     * the tag, the same tag Drive.press searches by.
     */
    static void collect(View v, java.util.Set<RemoteKey> bound) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), bound);
        } else if (v.getTag() != null) {
            KeyTouchListener l = (KeyTouchListener) shadowOf(v).getOnTouchListener();
            assertEquals(v.getTag(), l.key.name());
            bound.add(l.key);
        }
    }
}
