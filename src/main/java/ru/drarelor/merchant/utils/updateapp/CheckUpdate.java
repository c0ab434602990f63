/*
 * Checks a server-hosted XML update descriptor against the installed version name, and shows an
 * update dialog whose OK button opens the app's store page. check4UpdateFix needs an available
 * network. It builds the descriptor URL from string resources and loads it through
 * AppUpdateParser, reusing the static appFix unless a reload is asked for. It reports the outcome
 * to the given UpdateHandler as a single message. needUpdate later builds its dialog from appFix
 * and the launching Intent's extras, so it relies on an earlier check in the same process.
 */
package ru.drarelor.merchant.utils.updateapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.Msg;
import ru.drarelor.merchant.utils.updateapp.deserialize.AppUpdateParser;
import ru.drarelor.merchant.view.components.dialogs.Alert;

public class CheckUpdate {
    /**
     * Last loaded descriptor, shared by every caller and screen; it stays null until a load has
     * run.
     */
    public static App appFix;

    /**
     * Joins the API base URI, "/update/", the update app name and ".xml"; a base of "A" and a name
     * of "merchant" give "A/update/merchant.xml".
     */
    private static String getAppXmlLink(Context context) {
        return context.getString(R.string.api_uri) + "/update/" + context.getString(R.string.update_app_name) + ".xml";
    }

    /**
     * The store URI of this app's own package, used to open its store page.
     */
    public static String getMarketUri(Context context) {
        return "market://details?id=" + context.getPackageName();
    }

    /**
     * When the handler is non-null it gets one message: a network error text, "file_not_found"
     * when the descriptor has no version, "ok" when the remote version is higher than the
     * installed one, and otherwise "no". Load and package-lookup errors are thrown to the caller.
     */
    public static void check4UpdateFix(Activity context, boolean reloadMessages, UpdateHandler handler) throws Exception {
        Logger.log("check4UpdateFix " + reloadMessages);

        APIResult res = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(res)) {
            if (handler != null)
                handler.sendMessage(Msg.get(context.getString(R.string.network_is_not_available), "error"));
            return;
        }
        String name = context.getString(R.string.update_app_name);
        if (name != null && name.length() > 0) {
            // Downloads again only when nothing is cached yet or reloadMessages is true.
            appFix = checkUpdate(reloadMessages, appFix, getAppXmlLink(context));
            Logger.log("appFix " + appFix);
            BuildVersion curVersion = new BuildVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            Logger.log("curVersion " + curVersion);
            if (appFix != null) {
                if (appFix.getBuild().getBuildVersion() == null) {
                    if (handler != null) {
                        handler.sendMessage(Msg.get("file_not_found", "file_not_found"));
                    }
                    return;
                }
                BuildVersion ver = new BuildVersion(appFix.getBuild().getBuildVersion());
                if (ver.isHigher(curVersion, false)) {
                    if (handler != null) {
                        handler.sendMessage(Msg.get("ok", "ok"));
                    }
                    return;
                }
            }
        }
        // Reached when the update app name is empty, the loaded descriptor is null, or the remote
        // version is not higher.
        if (handler != null) {
            handler.sendMessage(Msg.get("no", "no"));
        }
    }

    private static App checkUpdate(final boolean reloadMessages, App cached, String link) throws Exception {
        Logger.log("checkUpdate " + cached + " " + link);
        if (cached == null || reloadMessages) {
            cached = AppUpdateParser.load(link);
        }
        return cached;
    }

    /**
     * Returns true only when the launching Intent has updateAvailable set to true, and in that
     * case it shows a dialog first. The needInstallUpdate extra is handed unchanged to Alert.show.
     */
    public static boolean needUpdate(final Activity context) {
        boolean res = false;
        if (context.getIntent().getBooleanExtra(Extras.updateAvailable, false)) {
            boolean isNeed = context.getIntent().getBooleanExtra("needInstallUpdate", false);

            // appFix is set by an earlier check4UpdateFix; a screen recreated after the process was
            // killed has lost it, and asks to update as for a build without a version.
            Build build = appFix != null ? appFix.getBuild() : new Build();
            if (build.getBuildVersion() == null) {
                // не смогли прочитать и распарсить версию
                Alert.show(context.getString(R.string.attention),
                        context.getString(R.string.update_it),
                        context.getString(R.string.ok),
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketUri(context))));
                            }
                        }, context, isNeed);
            } else {
                // Builds the text as description, version and build date, followed by one " -
                // title" line and one indented description line per item.
                String msg = build.getDescription() + "\n" + context.getString(R.string.version) + " " + build.getBuildVersion() + " " + context.getString(R.string.from) + " " + build.getBuildDate() + "\n\n";
                for (Item item : build.getItems()) {
                    msg += " - " + item.getTitle() + "\n   " + item.getDescription() + "\n";
                }
                Alert.show(build.getTitle(), msg, context.getString(R.string.ok), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketUri(context))));
                    }
                }, context, isNeed);
            }
            res = true;
        }
        return res;
    }
}
