/*
 * Offers other apps for install through a dialog, at most once per day and only after the first
 * two calls have just been counted. showPromotion checks a stored open counter and a last-shown
 * timestamp, then showApps picks a start slot and showAppAt walks the fixed list in a cycle.
 * promptInstall skips apps that are installed or already offered twice, and shows a dialog for the
 * first other app. Counters persist in AppPrefs, keyed by package name; skippedCount holds the
 * state of one walk. init must run first, since the dialog layout is inflated with the stored
 * context.
 */
package com.c.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.c.a.a.PromoApp;
import com.c.a.b.AppPrefs;
import com.c.a.b.Toaster;

/**
 * Common Ads prompter
 */
public class AppPromoter {

    private Context appContext;
    /**
     * Apps passed over in the current walk; showAppAt stops once it reaches apps.length, so the
     * walk never goes past one full lap.
     */
    private int skippedCount = 0;

    private AppPromoter() {
    }

    public static AppPromoter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void showApps(Context context, PromoApp[] apps) {
        // Start at a time-based slot so the first app offered varies.
        int startIndex = (int) (System.currentTimeMillis() % apps.length);
        // With three apps and a time of 1000 ms, 1000 % 3 = 1, so the walk starts at the second
        // app.
        skippedCount = 0;
        showAppAt(context, apps, startIndex);
    }

    private void showAppAt(Context context, PromoApp[] apps, final int index) {
        // Once every app has been skipped, recursion stops without recording a shown time.
        if (skippedCount >= apps.length) return;
        // True means the app was skipped, so try the next slot with wraparound: index 2 of 3 moves
        // to 0.
        if (promptInstall(context, apps[index])) {
            showAppAt(context, apps, (index + 1) % apps.length);
            return;
        }
        // Reached only after a dialog was shown, so the one-day wait starts only from a real
        // prompt.
        recordShownTime();
    }

    private boolean promptInstall(Context c, final PromoApp app) {
        if (isInstalled(c, app.getPackageName())) {
            skippedCount++;
            return true;
        }
        int count = AppPrefs.getInstance().getInt(app.getPackageName(), 0);
        // Counts 0 and 1 still prompt, so each package is offered at most twice across all days.
        if (count > 1) {
            skippedCount++;
            return true;
        }

        // Incremented before showing, so a prompt counts even if the user taps no.
        AppPrefs.getInstance().putInt(app.getPackageName(), count + 1);
        final AlertDialog.Builder builder = new AlertDialog.Builder(c);
        // Inflated with the context stored by init, not the caller's context.
        View view = LayoutInflater.from(AppPromoter.getInstance().getContext()).inflate(R.layout.dialog_new_app, null);
        builder.setView(view);
        ((ImageView) view.findViewById(R.id.im_app_icon)).setImageResource(app.getIconRes());
        ((TextView) view.findViewById(R.id.tv_app_name)).setText(app.getNameRes());
        ((TextView) view.findViewById(R.id.tv_app_content)).setText(app.getTipRes());
        final AlertDialog dialog = builder.create();
        dialog.show();
        view.findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Aimed at the Play Store package with a market URI; if nothing resolves, a toast
                // is shown instead, and any exception while starting is dropped.
                intent.setPackage("com.android.vending");
                intent.setData(Uri.parse("market://details?id=" + app.getPackageName()));
                try {
                    if (intent.resolveActivity(c.getPackageManager()) != null) {
                        c.startActivity(intent);
                    } else {
                        Toaster.show(R.string.google_play_not_found);
                    }
                } catch (Exception ignore) {
                }
            }
        });
        // False tells showAppAt that a dialog is up, which ends the walk.
        return false;
    }

    /**
     * Whether an app is installed.
     *
     * @param context     The context
     * @param packageName The app package name
     * @return {@code true} if the app is installed otherwise {@code false}
     */
    public static boolean isInstalled(Context context, String packageName) {
        // Tests for a launch intent, so an installed package without a launcher activity counts as
        // not installed.
        return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    private boolean checkAndCountOpen() {
        int times = AppPrefs.getInstance().getInt("app_open_times", 0);
        // The first two calls only bump the counter and return true, so promotion begins on the
        // third call.
        if (times < 2) {
            AppPrefs.getInstance().putInt("app_open_times", times + 1);
            return true;
        }
        return false;
    }

    private void recordShownTime() {
        AppPrefs.getInstance().putLong("app_shown_time", System.currentTimeMillis());
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public Context getContext() {
        return appContext;
    }

    public void showPromotion(Context context) {
        if (checkAndCountOpen()) {
            return;
        }
        // Defaults to 0, so the one-day check passes when nothing was shown before.
        long lastTime = AppPrefs.getInstance().getLong("app_shown_time", 0L);
        // At most one dialog per day.
        if (System.currentTimeMillis() - lastTime < DateUtils.DAY_IN_MILLIS) {
            return;
        }
        PromoApp[] apps = new PromoApp[]{
                new PromoApp("com.wifianalyzer.speedtest.wifirouter.wifibooster", R.drawable.ic_wifi_booster, R.string.wifi_booster, R.string.wifi_booster_tip),
                new PromoApp("com.phonecleaner.memorycleaner.fastcharging", R.drawable.ic_duplicate_photo, R.string.duplicate_photo, R.string.duplicate_photo_tip),
                new PromoApp("com.emptyfolder.emptyfoldercleaner.emptyfolderdelete", R.drawable.ic_empty_folder_cleaner, R.string.empty_folder_cleaner, R.string.empty_folder_cleaner_tip),
        };
        showApps(context, apps);
    }

    private static class SingletonHolder {
        /**
         * Created when the holder class is first loaded, on the first getInstance call.
         */
        private static AppPromoter INSTANCE = new AppPromoter();
    }
}
