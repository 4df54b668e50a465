/*
 * Robolectric tests of the promoter driven from a real Activity, checking when its dialog appears,
 * which app it offers, and what its two buttons do. setUp builds a fresh activity and re-inits the
 * shared promoter singleton, whose call counting and shown time persist in preferences. Installing
 * an app or a store handler means registering a launcher or view activity with the shadow package
 * manager. dayPassed stands in for clock time by rewinding the stored shown time.
 */
package com.c.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.TextView;
import com.c.a.b.AppPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppPromoterTest {

    private static final String WIFI_BOOSTER = "com.wifianalyzer.speedtest.wifirouter.wifibooster";
    private static final String DUPLICATE_PHOTO = "com.phonecleaner.memorycleaner.fastcharging";
    private static final String EMPTY_FOLDER_CLEANER = "com.emptyfolder.emptyfoldercleaner.emptyfolderdelete";

    private final AppPromoter promoter = AppPromoter.getInstance();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every test needs this first, since preferences and toasts take their context from the
        // promoter.
        promoter.init(activity);
    }

    @Test
    public void initKeepsTheApplicationContext() {
        assertSame(activity.getApplicationContext(), promoter.getContext());
    }

    @Test
    public void showPromotionShowsOneAppOnTheThirdCall() {
        promoter.showPromotion(activity);
        promoter.showPromotion(activity);
        // The first two calls show nothing; only the third brings up a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        promoter.showPromotion(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String name = text(dialog, R.id.tv_app_name);
        // Each row holds the name, tip and icon of one app, so a matched name must come with its
        // own tip and icon.
        int[][] apps = {
                {R.string.wifi_booster, R.string.wifi_booster_tip, R.drawable.ic_wifi_booster},
                {R.string.duplicate_photo, R.string.duplicate_photo_tip, R.drawable.ic_duplicate_photo},
                {R.string.empty_folder_cleaner, R.string.empty_folder_cleaner_tip, R.drawable.ic_empty_folder_cleaner},
        };
        int shown = 0;
        for (int[] app : apps) {
            if (name.equals(activity.getString(app[0]))) {
                assertEquals(activity.getString(app[1]), text(dialog, R.id.tv_app_content));
                ImageView icon = dialog.findViewById(R.id.im_app_icon);
                assertEquals(app[2], shadowOf(icon.getDrawable()).getCreatedFromResId());
                shown++;
            }
        }
        // Exactly one row must match, so the dialog offers exactly one of the three apps.
        assertEquals(1, shown);
        assertEquals("No thanks", text(dialog, R.id.tv_no));
        assertEquals("Try now", text(dialog, R.id.tv_sure));
    }

    @Test
    public void noThanksClosesTheDialog() {
        Dialog dialog = showThird();
        dialog.findViewById(R.id.tv_no).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tryNowOpensTheStorePageOfTheShownApp() {
        // A view activity for the "market" scheme in the store package, so that a store intent
        // resolves.
        addActivity("com.android.vending", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "market");
        // With two of the three apps installed, only the wifi booster can be offered, which fixes
        // the expected URI.
        install(DUPLICATE_PHOTO);
        install(EMPTY_FOLDER_CLEANER);
        Dialog dialog = showThird();
        dialog.findViewById(R.id.tv_sure).performClick();

        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + WIFI_BOOSTER, intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void tryNowWithoutAStoreToastsInstead() {
        // No store handler was registered, so the click must fall back to a toast instead of
        // starting anything.
        showThird().findViewById(R.id.tv_sure).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Google Play was not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void isInstalledAsksForALaunchIntent() {
        assertFalse(AppPromoter.isInstalled(activity, WIFI_BOOSTER));
        // Adding a MAIN/LAUNCHER activity is what turns the result from false to true.
        install(WIFI_BOOSTER);
        assertTrue(AppPromoter.isInstalled(activity, WIFI_BOOSTER));
    }

    @Test
    public void atMostOneDialogInADay() {
        Dialog first = showThird();
        // A fourth call on the same day adds no new dialog, so the latest one is still the first.
        promoter.showPromotion(activity);
        assertSame(first, ShadowDialog.getLatestDialog());

        // Once the stored time is a day older, the next call shows a new dialog.
        dayPassed();
        promoter.showPromotion(activity);
        assertNotSame(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void installedAppsAreSkippedAndEachAppIsOfferedTwice() {
        install(WIFI_BOOSTER);
        install(EMPTY_FOLDER_CLEANER);
        // Two apps are installed, so the duplicate photo cleaner is the only one left to offer.
        assertEquals("Duplicate Photo Cleaner", text(showThird(), R.id.tv_app_name));

        dayPassed();
        promoter.showPromotion(activity);
        // A day later it is offered a second time, giving two shown dialogs.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        dayPassed();
        promoter.showPromotion(activity);
        // After one more day the count stays at two, so an app is not offered a third time.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void whenEveryAppIsSkippedNoTimeIsRecorded() {
        install(WIFI_BOOSTER);
        install(DUPLICATE_PHOTO);
        install(EMPTY_FOLDER_CLEANER);
        for (int i = 0; i < 3; i++) {
            promoter.showPromotion(activity);
        }
        // With every app installed nothing is shown, and the calls leave no shown time behind.
        assertNull(ShadowDialog.getLatestDialog());

        // Removing the launcher makes this app uninstalled again; since launcher builds the same
        // component, the removal matches what install added.
        shadowOf(activity.getPackageManager()).removeActivity(launcher(DUPLICATE_PHOTO));
        // A dialog appears on this fourth call with no day passing, so the skipped calls recorded
        // no shown time that could block it.
        promoter.showPromotion(activity);
        assertEquals("Duplicate Photo Cleaner", text(ShadowDialog.getLatestDialog(), R.id.tv_app_name));
    }

    private Dialog showThird() {
        for (int i = 0; i < 3; i++) {
            promoter.showPromotion(activity);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** Moves the last shown time a day back, as if that day had passed. */
    private void dayPassed() {
        // Reads and writes the key the tests rely on for the last shown time; 0 is the fallback
        // when none is stored.
        long shownTime = AppPrefs.getInstance().getLong("app_shown_time", 0L);
        AppPrefs.getInstance().putLong("app_shown_time", shownTime - DateUtils.DAY_IN_MILLIS);
    }

    private void install(String packageName) {
        // A launcher filter carries no data scheme, so null skips addDataScheme.
        addActivity(packageName, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
    }

    private ComponentName launcher(String packageName) {
        // Deterministic name (package plus ".Main") so the same component can be added and later
        // removed.
        return new ComponentName(packageName, packageName + ".Main");
    }

    private void addActivity(String packageName, String action, String category, String scheme) {
        ComponentName component = launcher(packageName);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        // The activity is added first and the filter attached after, so the filter has a
        // registered component to belong to.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static String text(Dialog dialog, int id) {
        // Casts the found view, so the id must belong to a TextView in the dialog.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
