/*
 * Exercises the plugin's support calls against a launched host activity: clipboard, share and
 * email intents, the review dialog, installed-app checks, device and install fingerprints,
 * resources, memory, deep links, low memory, network changes and crashes. Results are read from
 * the shadow activity's started intents, the shadow package manager, the log and the messages
 * recorded for Unity. Fingerprints are compared with sha1(), which hashes UTF-8 text and formats
 * it with the plugin's own byteArrayToHex.
 */
package gl.fx.unity_android_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

public class SupportTest extends UnityHost {
    private ActivityController<fxActivityGoogle> controller;
    private Activity activity;
    /**
     * Fetched when the test object is built, before start() launches the activity.
     */
    private final fxSupport support = fxSupport.instance();

    @Before
    public void start() {
        controller = launch(new Intent(Intent.ACTION_MAIN));
        activity = controller.get();
    }

    /**
     * Takes the next started activity, requires it to be a chooser, and returns the intent it
     * wraps.
     */
    private Intent chosen() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String sha1(String text) throws Exception {
        return fxSupport.byteArrayToHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")));
    }

    @Test
    public void clipboardIsSetAndRead() {
        // Reading an empty clipboard still answers, with an empty argument, and setting it echoes
        // the text.
        support.GetClipboard();
        support.SetClipboard("code 42");
        assertEquals("code 42", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        support.GetClipboard();
        assertEquals("[ClipboardManager.Singleton _gotClipboard , ClipboardManager.Singleton _settedClipboard code 42, "
                + "ClipboardManager.Singleton _gotClipboard code 42]", sent().toString());
    }

    @Test
    public void shareStringStartsAChooserAroundPlainText() {
        support.shareString("Share", "my score");
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("my score", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void supportEmailAttachesTheTextThroughTheFileProvider() throws Exception {
        // With an empty body, the text falls back to Support email. The attachment text is written
        // to support.txt in the cache dir and shared through the file provider's content URI.
        support.composeEmail("Mail", "help@fx.gl", "Bug", "", "log line");
        Intent send = chosen();
        assertEquals("help@fx.gl", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Bug", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Support email.", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("content://gl.fx.arena.fileprovider/cache/support.txt", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("log line", new String(Files.readAllBytes(new File(activity.getCacheDir(), "support.txt").toPath()), "UTF-8"));
    }

    @Test
    public void supportEmailFromAmazonAttachesAFileAndAnEmptyAttachmentNothing() {
        // When the installer is the Amazon store, the attachment is a file URI instead. An empty
        // subject leaves out EXTRA_SUBJECT.
        activity.getPackageManager().setInstallerPackageName("gl.fx.arena", "com.amazon.venezia");
        support.composeEmail("Mail", "help@fx.gl", "", "Hi", "log");
        Intent send = chosen();
        assertFalse(send.hasExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hi", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(new File(activity.getCacheDir(), "support.txt")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // An empty attachment adds no stream at all.
        support.composeEmail("Mail", "help@fx.gl", "", "Hi", "");
        assertFalse(chosen().hasExtra(Intent.EXTRA_STREAM));
    }

    /**
     * The dialog content holds one group with the message text first and the buttons from child 2
     * on. Index 0, 1 and 2 pick the rate, later and never buttons, and each click dismisses the
     * dialog.
     */
    private void clickReviewButton(int index, String url) {
        support.askForReviewNow("Rate", "Like it?", "Rate now", "Later", "Never", url);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Like it?", ((android.widget.TextView) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(2 + index).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void reviewPromptAnswersEachButtonAndOpensTheMarket() {
        clickReviewButton(0, "");
        // An empty URL falls back to the store details page for this package, while a given URL is
        // opened as is. Later and never open nothing.
        assertEquals("market://details?id=gl.fx.arena", shadowOf(activity).getNextStartedActivity().getDataString());
        clickReviewButton(0, "https://fx.gl/rate");
        assertEquals("https://fx.gl/rate", shadowOf(activity).getNextStartedActivity().getDataString());
        clickReviewButton(1, "");
        clickReviewButton(2, "");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("[fxSupportManager.Singleton askForReviewWillOpenMarket , fxSupportManager.Singleton askForReviewWillOpenMarket , "
                + "fxSupportManager.Singleton askForReviewRemindMeLater , fxSupportManager.Singleton askForReviewDontAskAgain ]", sent().toString());
    }

    @Test
    public void telegramLinkOpensOnlyWhenTelegramIsInstalled() {
        // The Telegram link opens only once the package is installed, and isAppAvailable follows
        // the same installed state.
        support.sendTelegramUrl("tg://resolve?domain=fx");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(support.isAppAvailable("org.telegram.messenger"));

        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        shadowOf(activity.getPackageManager()).installPackage(telegram);
        assertTrue(support.isAppAvailable("org.telegram.messenger"));
        support.sendTelegramUrl("tg://resolve?domain=fx");
        assertEquals("tg://resolve?domain=fx", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sendToBackgroundAndShareToGooglePlusStartTheirActivities() {
        support.sendToBackground();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        support.showShareDialog("I won", "https://fx.gl/w");
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        // The share goes for a result to the com.google.android.apps.plus package with request
        // code 34543, with text and URL joined by one space.
        assertEquals(34543, share.requestCode);
        assertEquals("com.google.android.apps.plus", share.intent.getPackage());
        assertEquals("I won https://fx.gl/w", share.intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deviceIdIsTheOdinOfTheAndroidId() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // getOdin is the SHA-1 hex of the ANDROID_ID setting.
        assertEquals(sha1("9774d56d682e549c"), support.getOdin());
    }

    @Test
    public void freeDiskSpaceIsWholeMegabytesOfTheDataDir() {
        // Only the available-block count matters. 262144 plus 100 available blocks give the same
        // whole megabytes as 262144, so the extra 100 blocks fall away in integer division.
        ShadowStatFs.registerStats(activity.getApplicationInfo().dataDir, 600000, 300000, 262144 + 100);
        assertEquals(262144L * ShadowStatFs.BLOCK_SIZE / 1024 / 1024, fxSupport.getFreeDiskSpace());
    }

    @Test
    public void signatureAndInstallerChecksHashWithTheNeededSignature() throws Exception {
        Signature a = new Signature("0a0b"), b = new Signature("0c0d");
        // The expected digest hashes the two signatures' hex hashCodes, sorted and joined by a
        // semicolon, plus the salt. The order in which the package lists the signatures therefore
        // does not matter.
        String[] hashes = {Integer.toHexString(a.hashCode()), Integer.toHexString(b.hashCode())};
        java.util.Arrays.sort(hashes);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("gl.fx.arena").signatures = new Signature[] {b, a};
        assertEquals(sha1(hashes[0] + ";" + hashes[1] + "salt"), support.check_signature("salt"));

        // No recorded installer gives an empty string. Otherwise the SHA-1 of a store tag plus the
        // salt is returned: google for Play, amazon for Amazon and an empty tag for any other
        // store, which yields the hash of the salt alone.
        assertEquals("", support.downloadedFrom("salt"));
        String[][] installers = {{"com.android.vending", "google"}, {"com.amazon.venezia", "amazon"}, {"com.other.store", ""}};
        for (String[] installer : installers) {
            activity.getPackageManager().setInstallerPackageName("gl.fx.arena", installer[0]);
            assertEquals(sha1(installer[1] + "salt"), support.downloadedFrom("salt"));
        }
    }

    @Test
    public void fileCheckReadsAClassPathRange() {
        // robolectric.properties holds "sdk=35\n"
        assertEquals("73646b", support.check_file("/robolectric.properties", 0, 3));
        // Bytes come back as two hex digits each, and offset 4 length 2 covers the two digits
        // after the equals sign. A range running past the end, or a missing file, gives an empty
        // string.
        assertEquals("3335", support.check_file("/robolectric.properties", 4, 2));
        assertEquals("", support.check_file("/robolectric.properties", 4, 10));
        assertEquals("", support.check_file("/no-such-file", 0, 1));
    }

    @Test
    public void resourceIdsAreFoundByName() {
        assertEquals(gl.fx.arena.R.drawable.app_icon, support.applicationResourceDrawable("app_icon"));
        assertEquals(gl.fx.arena.R.layout.notification_gc, support.applicationResourceLayout("notification_gc"));
        assertEquals(gl.fx.arena.R.id.textMessage, support.applicationResourceId("textMessage"));
        assertEquals(gl.fx.arena.R.string.app_name, support.applicationResourceString("app_name"));
        // Names are looked up per resource type, and an unknown name gives 0.
        assertEquals(0, support.applicationResourceStyle("no_such_style"));
        assertEquals(0, support.applicationResourceDrawable("no_such_drawable"));
    }

    @Test
    public void memoryStatisticsAreReported() {
        fxActivity memory = fxActivity.instance();
        assertFalse(memory.ActivityManagerIsNull());
        // Unknown stat names give 0. The combined strings are checked only for their layout, since
        // the numbers vary.
        assertEquals(Runtime.getRuntime().maxMemory(), memory.GetMemoryStat("runtimeMaxMemory"));
        assertEquals(0, memory.GetMemoryStat("noSuchStat"));
        assertTrue(memory.GetMemoryStats().contains("; runtimeMaxMemory: " + Runtime.getRuntime().maxMemory() + ";"));
        assertTrue(memory.GetActivityManagerStats().matches("availMem: \\d+; totalMem\\d+; threshold: \\d+; lowMemory: (true|false)"));
        assertTrue(memory.GetPpsTotalAndAvailableMemoryStats().matches("\\d+,\\d+,\\d+"));
    }

    @Test
    public void deepLinkOfANewIntentIsKeptUntilRead() {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fxarena://gift/3")));
        // A later intent without data does not replace the stored link, which is still read once
        // and then cleared.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals("fxarena://gift/3", fxActivity.getLastUriAndClean());
        assertEquals("", fxActivity.getLastUriAndClean());
    }

    @Test
    public void alternativeFacebookIdIsPublishedTrimmed() {
        // Nothing is published on the first launch. After the alternative_facebook_id meta-data is
        // set, a relaunch publishes it with its spaces trimmed.
        assertTrue(ShadowLog.getLogsForTag("FacebookSdk").isEmpty());
        Bundle metaData = new Bundle();
        metaData.putString("alternative_facebook_id", " 1234567 ");
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("gl.fx.arena").applicationInfo.metaData = metaData;
        launch(new Intent(Intent.ACTION_MAIN));
        assertEquals("publishInstallAsync 1234567", ShadowLog.getLogsForTag("FacebookSdk").get(0).msg);
    }

    @Test
    public void lowMemoryReachesUnityOnlyAtTheSevereLevel() {
        // RUNNING_LOW sends nothing. TRIM_MEMORY_COMPLETE and the application's onLowMemory each
        // send one message with 1.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertTrue(sent().isEmpty());
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        RuntimeEnvironment.getApplication().onLowMemory();
        assertEquals("[GIApp native_onLowMemory 1, GIApp native_onLowMemory 1]", sent().toString());
    }

    /**
     * Swaps the active network, broadcasts the connectivity change and idles the main looper so
     * the receiver has run before the test continues.
     */
    private void networkChangesTo(NetworkInfo network) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void networkChangesReachUnityWithTheirStatus() {
        networkChangesTo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        networkChangesTo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        networkChangesTo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        networkChangesTo(null);
        // The codes are NetworkUtil's: Wi-Fi 1, mobile 2, and 0 both for a disconnected Wi-Fi
        // network and for no network at all.
        assertEquals("[GIApp native_onNetworkStatusChange 1, GIApp native_onNetworkStatusChange 2, "
                + "GIApp native_onNetworkStatusChange 0, GIApp native_onNetworkStatusChange 0]", sent().toString());
    }

    @Test
    public void screenshotRequestMessageDialogAndCrashes() {
        // TakeScreenshot only forwards the callback name to Unity.
        support.TakeScreenshot("onShot");
        assertEquals("[fxSupportManager.Singleton TakeScreenshot onShot]", sent().toString());
        Robolectric.buildActivity(fxActivityGoogle.class, new Intent(Intent.ACTION_MAIN)).create();
        // Once another activity has only been created, getScreenShot gives null and
        // canPresentMessageDialog gives false.
        assertNull(support.getScreenShot());
        assertFalse(support.canPresentMessageDialog());
        // crashHard throws a NullPointerException and the other method a StackOverflowError; only
        // those error types are checked.
        assertThrows(NullPointerException.class, support::crashHard);
        assertThrows(StackOverflowError.class, fxActivity.instance()::_andTheSkyShallRainFireAndTheRiversShallBecameAsBlood);
    }
}
