/*
 * Bridges a Unity game to Android services. The game calls these helpers through a singleton that
 * is created on first use. They look up resources by name, measure free storage, share text,
 * compose support emails with a text attachment, show a review prompt, read and write the
 * clipboard, and hash the app's signing certificates and installer name. Replies to the game go
 * through a UnitySendMessage method that the constructor finds by reflection. The current activity
 * comes from the Unity player's static currentActivity field, and the static _activity is used
 * only when reading that field fails. Work that touches views is posted to the activity's UI
 * thread. Some calls are forwarded to fxGoogleSupport and fxAmazonSupport, and onActivityResult
 * routes results there by request code.
 */
package gl.fx.unity_android_library;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.odinmobile.android.ODIN;

/**
 * Apart from the static fields, each instance holds only the reflected Unity handles and two
 * save-name strings, so callers normally share the object returned by instance().
 */
public class fxSupport {
    static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;

    /**
     * Returned by getActivity only when the reflected currentActivity field is missing or reading
     * it throws. Nothing in this class assigns it, so it must be set elsewhere for that fallback
     * to give a non-null activity.
     */
    public static Activity _activity;
    /**
     * Created on the first instance() call and reused after that.
     */
    private static fxSupport _instance;

    public static String TAG = "Unity";
    public static boolean DEBUG_MODE = false;

    /**
     * Does nothing unless DEBUG_MODE is true. It always logs under the literal "Unity" tag rather
     * than the TAG field.
     */
    public static void LogDebug(String text) {
        if (DEBUG_MODE) {
            Log.d("Unity", "[DEBUG] " + text);
        }
    }

    // Unity player method references
    private Class<?> _unityPlayerClass;
    /**
     * Left null when the class or the field cannot be found. getActivity checks for null before
     * reading it.
     */
    private Field _unityPlayerActivityField;
    /**
     * Left null when any earlier lookup fails. UnitySendMessage then takes its toast-and-log path
     * instead of reaching Unity.
     */
    private Method _unitySendMessageMethod;

    /**
     * The three lookups run in order, and the first one that throws skips the rest. A missing
     * currentActivity field therefore also leaves _unitySendMessageMethod null. Failures are only
     * logged, so construction never throws.
     */
    public fxSupport() {
        try {
            _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
            // Looks up the static UnitySendMessage(String, String, String) on the Unity player
            // class.
            _unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", new Class[]{String.class, String.class, String.class});
        } catch (ClassNotFoundException ex) {
            Log.i("fxSupport", "could not find UnityPlayer class: " + ex.getMessage());
        } catch (NoSuchFieldException ex) {
            Log.i("fxSupport", "could not find currentActivity field: " + ex.getMessage());
        } catch (Exception ex) {
            Log.i("fxSupport", "unknown exception occurred locating getActivity(): " + ex.getMessage());
        }
    }

    public static fxSupport instance() {
        if (_instance == null) {
            _instance = new fxSupport();
        }

        return _instance;
    }

    // Finds string resource by name
    public int applicationResourceString(String name) {
        // Resolves against the application context of the current activity, so it throws if
        // getActivity returns null.
        return applicationResourceString(getActivity().getApplication(), name);
    }

    // Finds style resource by name
    public int applicationResourceStyle(String name) {
        return applicationResourceStyle(getActivity().getApplication(), name);
    }

    // Finds layout resource by name
    public int applicationResourceLayout(String name) {
        return applicationResourceLayout(getActivity().getApplication(), name);
    }

    // Finds id resource by name
    public int applicationResourceId(String name) {
        return applicationResourceId(getActivity().getApplication(), name);
    }

    // Finds drawable resource by name
    public int applicationResourceDrawable(String name) {
        return applicationResourceDrawable(getActivity().getApplication(), name);
    }

    // Free space in the app data directory, in megabytes
    public static int getFreeDiskSpace() {
        // The starting value is what gets returned when anything below throws, so a failure
        // reports the largest possible free space.
        int free_space = Integer.MAX_VALUE;
        try {
            String app_path = null;
            try {
                // On NameNotFoundException only the stack trace is printed, and app_path stays
                // null for the StatFs call.
                app_path = fxActivity.instance().getActivity().getPackageManager().getApplicationInfo(instance().getActivity().getPackageName(), 0).dataDir;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            StatFs st = new StatFs(app_path);
            long availableBlocks, blockSize;

            // The long-returning StatFs getters exist only from API 18. Older systems fall back to
            // the int versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableBlocks = st.getAvailableBlocksLong();
                blockSize = st.getBlockSizeLong();
            } else {
                availableBlocks = st.getAvailableBlocks();
                blockSize = st.getBlockSize();
            }
            // Integer division truncates toward whole megabytes. For example, 1,000,000 free
            // blocks of 4096 bytes give 4,096,000,000 bytes, which becomes 3906 MB.
            free_space = (int)(availableBlocks*blockSize/1024/1024);

            Log.i("Unity", "Free space: " + free_space);
        } catch (Exception ex) {
            Log.e(TAG, "Error getting free space", ex);
        }
        return free_space;
    }

    public static int applicationResourceString(Context context, String name) {
        // getIdentifier returns 0 when the package has no resource of that name and type. Callers
        // must treat 0 as not found.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int applicationResourceStyle(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int applicationResourceLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int applicationResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int applicationResourceDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Any exception from getActivity counts as not alive, in the same way as a null activity.
     */
    protected boolean isActivityAlive() {
        boolean alive = false;
        try {
            if (getActivity() != null) {
                alive = true;
            }
        } catch (Exception e) {

        }

        if (!alive) {
            Log.i("Unity", "Activity is null so we are not running currently");
        }
        return alive;
    }

    /**
     * uses Unity to find the activity it was launched with, falling back to _activity
     */
    protected Activity getActivity() {
        // When the field was not found, control goes straight to the _activity fallback.
        if (_unityPlayerActivityField != null) {
            try {
                // The field is static, so the object argument is ignored by the reflective read.
                Activity currentActivity = (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
                if (currentActivity == null) {
                    Log.e("Prime31", "Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation");
                }

                // A null value here is returned as is and logged. It does not fall back to
                // _activity; only an exception does that.
                return currentActivity;
            } catch (Exception e) {
                Log.i("Prime31", "error getting currentActivity: " + e.getMessage());
            }
        }

        return _activity;
    }

    /**
     * encodes a bundle to a JSON string in the format {key:value, key2:value}
     */
    protected String bundleToJSON(Bundle bundle) {
        // Stays "{}" when building fails, for example when bundle is null and the key loop throws.
        // A bundle holding a=1 and b="x" gives {"a":1,"b":"x"}, though key order is not fixed.
        String json = "{}";

        try {
            JSONObject jo = new JSONObject();
            for (String key : bundle.keySet()) {
                jo.put(key, bundle.get(key));
            }

            json = jo.toString();
        } catch (Exception e) {
            Log.i("Prime31", "Error creating JSON" + e.getMessage());
        }

        return json;
    }

    /**
     * utility function that wraps everything in a try/catch block just to make sure
     */
    protected void runSafelyOnUiThread(final Runnable r) {
        // Only exceptions thrown inside r are caught and logged. If getActivity returns null, this
        // call itself throws on the caller's thread.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    r.run();
                } catch (Exception ex) {
                    Log.e("Unity", "Exception running command on UI thread: " + ex.getMessage());
                }
            }
        });
    }

    /**
     * utility function that helps in calling UnitySendMessage
     */
    protected void UnitySendMessage(String klass, String m, String p) {
        // Turning null into an empty string means the Unity side always receives a string
        // parameter.
        if (p == null) {
            p = "";
        }

        if (_unitySendMessageMethod != null) {
            try {
                // The receiver is null because the reflected method is static.
                _unitySendMessageMethod.invoke(null, klass, m, p);
            } catch (IllegalArgumentException e) {
                Log.i("Prime31", "could not find UnitySendMessage method: " + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.i("Prime31", "could not find UnitySendMessage method: " + e.getMessage());
            } catch (InvocationTargetException e) {
                Log.i("Prime31", "could not find UnitySendMessage method: " + e.getMessage());
            }
        } else {
            // Used when the reflected method was not found. The method name and parameter are
            // shown in a toast and logged, and no message reaches the game.
            Toast.makeText(getActivity(), "UnitySendMessage:\n" + m + "\n" + p, Toast.LENGTH_LONG).show();
            Log.i("Prime31", "UnitySendMessage: FlurryAndroidManager, " + m + ", " + p);
        }
    }

    public void shareString(String dialogTitle, String str) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, str);
        // The chooser makes the user pick a target even when a default app is set, with
        // dialogTitle as its heading.
        getActivity().startActivity(Intent.createChooser(shareIntent, dialogTitle));
    }

    /**
     * sends out an email with a subject, message and optional text attachment
     */
    public void composeEmail(String dialogTitle, String toEmail, String ofSubject, String withMessage, String attachmentText) {
        // ofSubject, withMessage and attachmentText must not be null, because isEmpty is called on
        // each. When there is no attachment, no MIME type is set on the intent.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

        shareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{toEmail});

        if (!ofSubject.isEmpty())
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ofSubject);

        // An empty message is replaced by the fixed text "Support email."
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, withMessage.isEmpty() ? "Support email." : withMessage);

        if (!attachmentText.isEmpty()) {
            boolean attachment_created = false;
            // FileProvider is not used for Amazon store installs
            boolean use_file_provider = true;
            // FileProvider is skipped only when the installer is this one specific store package.
            // A null installer, or any other installer, keeps the FileProvider path.
            String installerPackageName = getActivity().getPackageManager().getInstallerPackageName(getActivity().getPackageName());
            if (installerPackageName != null && installerPackageName.equals("com.amazon.venezia")) {
                use_file_provider = false;
            }

            if (use_file_provider) {
                try {
                    // Every call overwrites the same support.txt in the cache directory. The
                    // finally block closes the writer even if the write throws.
                    File outputFile = new File(getActivity().getCacheDir(), "support.txt");
		     BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8"));
                    try {
                        out.write(attachmentText);
                    } finally {
                        out.close();
                    }

                    // The authority is the package name plus ".fileprovider". A FileProvider with
                    // exactly that authority must be declared in the manifest, or this call throws
                    // and the fallback below runs.
                    Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", outputFile);

                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    // The receiving app can open the content URI only because of this read grant.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    attachment_created = true;
                } catch (Exception ex) {
                    Log.e("Unity", "Error creating attachment: " + ex.getMessage() + "\n" + TextUtils.join("\n", ex.getStackTrace()));
                }
            }

            // Runs when FileProvider was skipped for that store or when any step above threw. It
            // rewrites the file and attaches a plain file URI instead.
            if (!attachment_created) {
                Log.e("Unity", "Can't create attach with FileProvider, trying old method");
                try {
                    File outputFile = new File(getActivity().getCacheDir(), "support.txt");
		     BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8"));
                    try {
                        out.write(attachmentText);
                    } finally {
                        out.close();
                    }

                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outputFile));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception ex) {
                    Log.e("Unity", "Error creating attachment: " + ex.getMessage() + "\n" + TextUtils.join("\n", ex.getStackTrace()));
                }
            }
        }

        // The chooser is started whether or not an attachment was added. The attachment is only
        // logged when it fails.
        getActivity().startActivity(Intent.createChooser(shareIntent, dialogTitle));
    }

    public String getOdin(){
        return ODIN.getODIN1(getActivity().getApplicationContext());
    }

    /**
     * Starting the home screen moves this task behind it without finishing the activity.
     */
    public void sendToBackground() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        getActivity().startActivity(startMain);
    }

    /**
     * Request codes that onActivityResult routes. Any other code, such as the one used by
     * showShareDialog, is ignored there.
     */
    final static public int REQUEST_INVITE = 0;
    final static public int SEND_GIFT_CODE = 2;

    public static void onActivityResult(int requestCode, int responseCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_INVITE:
                fxGoogleSupport.onActivityResultGetRequestInvite(requestCode, responseCode, intent);
                break;
            case SEND_GIFT_CODE:
                fxGoogleSupport.onActivityResultGetGiftCode(requestCode, responseCode, intent);
                break;
        }
    }

    /**
     * The whole dialog is built on the UI thread. Each of the three buttons first sends its own
     * message to fxSupportManager.Singleton and then dismisses the dialog.
     */
    public void askForReviewNow(final String title, final String message, final String button_market, final String button_later, final String button_never, final String url) {
        boolean isAmazonAppStore = false;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(getActivity());
                dialog.setTitle(title);

                // The dialog cannot be cancelled by the back key or by an outside touch, so it
                // closes only through one of the three buttons, and Unity always gets one of the
                // three messages.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                LinearLayout ll = new LinearLayout(getActivity());
                ll.setPadding(25, 0, 15, 0);
                ll.setOrientation(LinearLayout.VERTICAL);

                TextView tv = new TextView(getActivity());
                tv.setPadding(15, 0, 0, 15);
                tv.setIncludeFontPadding(true);
                tv.setText(message);
                tv.setWidth(500);
                ll.addView(tv);

                View v = new View(getActivity());
                // An empty 10 by 10 view that spaces the message text from the buttons.
                v.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
                ll.addView(v);

                Button b1 = new Button(getActivity());
                b1.setText(button_market);
                b1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        UnitySendMessage("fxSupportManager.Singleton", "askForReviewWillOpenMarket", "");
                        // A non-empty url is opened directly. Otherwise a store details URI is
                        // built from the app's own package name.
                        if (url != null && ! url.isEmpty()) {
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } else {
                            String prefix = "market://details?id=";
                            String appPackageName = getActivity().getPackageName();
                            if (isAmazonAppStore) {
                                prefix = "amzn://apps/android?p=";
                                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(prefix + appPackageName)));
                            } else {
                                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(prefix + appPackageName)));
                            }
                        }
                        dialog.dismiss();
                    }
                });
                ll.addView(b1);

                Button b2 = new Button(getActivity());
                b2.setText(button_later);
                b2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        UnitySendMessage("fxSupportManager.Singleton", "askForReviewRemindMeLater", "");
                        dialog.dismiss();
                    }
                });
                ll.addView(b2);

                Button b3 = new Button(getActivity());
                b3.setText(button_never);
                b3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        UnitySendMessage("fxSupportManager.Singleton", "askForReviewDontAskAgain", "");
                        dialog.dismiss();
                    }
                });
                ll.addView(b3);

                dialog.setContentView(ll);
                dialog.show();

                // Setup Width
                DisplayMetrics displaymetrics = new DisplayMetrics();
                // The width is set after show(). At 80 percent, a 1080 pixel wide screen gives a
                // dialog 864 pixels wide. The screen height is read but not used.
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int screenWidth = displaymetrics.widthPixels;
                int screenHeight = displaymetrics.heightPixels;

                float percentage = 0.80f;
                float dialogWidth = screenWidth * percentage;
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = (int)dialogWidth;
                dialog.getWindow().setAttributes(lp);
            }
        });
    }

    public void TakeScreenshot(String callback_fn) {
        // No capture happens here. The callback name only travels to the game as the parameter of
        // a TakeScreenshot message.
        UnitySendMessage("fxSupportManager.Singleton", "TakeScreenshot", callback_fn);
    }

    public void sendLowMemoryToUnity() {
        Log.d("Unity", "fx onLowMemory!");
        try {
            // Calls UnityPlayer directly rather than the reflected method, so it does not depend
            // on the constructor's lookups. Any failure is only printed.
            UnityPlayer.UnitySendMessage("GIApp", "native_onLowMemory", "1");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void sendNetworkStatusToUnity(int status) {
        try {
            // The status integer is sent as its decimal string, for example 2 becomes "2".
            UnityPlayer.UnitySendMessage("GIApp", "native_onNetworkStatusChange", Integer.toString(status));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void sendGift(String full_gift_code, String caption_text) {
        fxGoogleSupport.sendGift(full_gift_code, caption_text);
    }

    /**
     * The share text is prefillText, a single space and the parsed URL. The intent is limited to
     * one package, so when that app is missing the ActivityNotFoundException is logged and no
     * other app opens.
     */
    public void showShareDialog(final String prefillText, final String urlToShare) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("Unity", "Preparing share dialog with text: " + prefillText);
                ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity())
                        .setType("text/plain");
                Uri u = Uri.parse(urlToShare);
                builder.setText(prefillText + " " + u.toString());

                Activity parentActivity = getActivity();
                if (parentActivity != null) {
                    try {
                        // Request code 34543 matches neither case in onActivityResult, so that
                        // switch drops its result.
                        parentActivity.startActivityForResult(builder.getIntent().setPackage("com.google.android.apps.plus"), 34543);
                    } catch (ActivityNotFoundException ex) {
                        Log.e("Unity", "Activity not found for showShareDialog");
                    }
                }
            }
        });
    }

    public void getGifts() {
        fxGoogleSupport.getGifts();
    }

    public void initializeADM() {
        fxAmazonSupport.initializeADM();
    }

    /**
     * Uses the drawing cache of the root view of the activity's content, so the capture holds only
     * this window's views.
     */
    Bitmap getScreenShot() {
        View rootView = getActivity().findViewById(android.R.id.content).getRootView();
        Bitmap coverImage = null;

        try {

            rootView.setDrawingCacheEnabled(true);
            Bitmap bitmap = rootView.getDrawingCache();
            // The copy keeps the pixels valid after the finally block turns the drawing cache off.
            // If the cache is null, this throws, the error is logged, and the method returns null.
            coverImage = bitmap.copy(bitmap.getConfig(), false);

        } catch (Exception ex) {
            Log.i(TAG, "Failed to create screenshot", ex);
        } finally {
            rootView.setDrawingCacheEnabled(false);
        }

        // Every capture is scaled so that its longer side is 640 pixels; a failed one gives null.
        return coverImage != null ? resizeImage(coverImage, 640) : null;
    }

    /**
     * Keeps the aspect ratio, with integer division rounding the shorter side down. For example,
     * 1920x1080 at 640 gives 640x360, and 720x1280 gives 360x640. Smaller images are scaled up to
     * the same size.
     */
    private Bitmap resizeImage(Bitmap bitmap, int newSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth, newHeight;

        if (width > height) {
            newWidth = newSize;
            newHeight = (newSize * height) / width;
        }
        else if (width < height) {
            newHeight = newSize;
            newWidth = (newSize * width) / height ;
        }
        else if (width == height){
            newHeight = newSize;
            newWidth = newSize;
        }
        else {
            newWidth = newSize;
            newHeight = newSize;
        }

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    public void loadQuests() {
        fxGoogleSupport.loadQuests();
    }

    /**
     * Always false. shareWithMessageDialog below only logs that it cannot present the dialog.
     */
    public boolean canPresentMessageDialog() {
        return false;
    }

    public void shareWithMessageDialog(final String link, final String name, final String caption, final String desc, String pic_url) {
        Log.d("Unity", "Can't present message dialog");
    }

    /**
     * Writes two lowercase hex digits per byte. Masking with 0xff stops negative bytes from
     * sign-extending, so -1 becomes "ff". A 20-byte SHA-1 digest becomes 40 characters.
     */
    public static String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for(byte b: a)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    public String m_currentSaveName = null, m_currentSaveData = null;

    /**
     * Hashes the signing signatures together with needed_signature into a 40-character SHA-1 hex
     * string. It returns an empty string when any step throws.
     */
    public String check_signature(String needed_signature) {
        String result = "";

        try {
            ArrayList<String> buffer = new ArrayList<String>();
            Activity activity = getActivity();
            PackageManager packageManager = activity.getPackageManager();
            String packageName = activity.getPackageName();
            int signatureFlags = PackageManager.GET_SIGNATURES;
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, signatureFlags);
            Signature[] signatures = packageInfo.signatures;
            for (Signature signature : signatures) {
                // Each signature adds the hex form of its hashCode, not the certificate bytes
                // themselves.
                buffer.add(Integer.toHexString(signature.hashCode()));
            }

            // Sorting makes the result independent of the order of the signatures. For example,
            // codes "ff00" and "1a2b" join as "1a2b;ff00" before needed_signature is appended.
            Collections.sort(buffer);
            MessageDigest md = MessageDigest.getInstance("SHA-1");

            String lineToCreateHash = TextUtils.join(";", buffer) + needed_signature;
            md.update(lineToCreateHash.getBytes("UTF-8"), 0, lineToCreateHash.length());
            byte[] sha1hash = md.digest();

            result = byteArrayToHex(sha1hash);

        }  catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
        } catch (Exception e) {
                e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns hex for length bytes of a classpath resource, starting at offset start. It returns
     * an empty string when the resource is missing or an exception is thrown, such as for a
     * negative length.
     */
    public String check_file(String encrypted_filename, int start, int length) {
        String res = "";

        try {
            InputStream inputStream = fxSupport.class.getResourceAsStream(encrypted_filename);
            if (inputStream != null) {
                byte[] data = new byte[length];
                long skipped_bytes = inputStream.skip(start);
                // Both the skip and the single read must deliver exactly the requested count,
                // otherwise the result stays empty.
                if (skipped_bytes == start) {
                    int read_bytes = inputStream.read(data, 0, length);
                    if (read_bytes == length) {
                        res = byteArrayToHex(data);
                    }
                }
            }
        } catch (IOException e) {
                e.printStackTrace();
        } catch (Exception e) {
                e.printStackTrace();
        }

        return res;
    }

    /**
     * Returns an empty string only when the installer is null or an exception is thrown. Any other
     * installer is hashed, even one that matches neither name.
     */
    public String downloadedFrom(String needed_signature) {
        String res = "";

        try {
            String installerPackageName = getActivity().getPackageManager().getInstallerPackageName(getActivity().getPackageName());
            if (installerPackageName != null) {
                if (installerPackageName.equals("com.android.vending")) {
                    res = "google";
                }
                else if (installerPackageName.equals("com.amazon.venezia")) {
                    // Installers other than these two leave res empty, so the hash below covers
                    // needed_signature alone.
                    res = "amazon";
                }

                res = res + needed_signature;
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(res.getBytes("UTF-8"), 0, res.length());
                byte[] sha1hash = md.digest();
                res = byteArrayToHex(sha1hash);
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    public void crashHard() {
        String str = null;
        // Calling toString on a null reference throws NullPointerException, so every call to
        // crashHard ends in that exception on the caller's thread.
        str.toString();
    }

    public void sendInvite(String title, String message, String deep_link_url, String image_url, String call_to_action_text) {
        fxGoogleSupport.sendInvite(title, message, deep_link_url, image_url, call_to_action_text);
    }

    public void checkAndroidInvites() {
        fxGoogleSupport.checkAndroidInvites();
    }

    public void GetClipboard() {
        // The clipboard is read on the UI thread, and the answer reaches the game later as a
        // _gotClipboard message, not as a return value.
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = clipboard.getPrimaryClip();
                String clipboard_data = "";
                // Only the first item is read. An empty clipboard, or an item with no text, sends
                // an empty string.
                if (clip != null && clip.getItemCount() > 0) {
                    ClipData.Item item = clip.getItemAt(0);
                    CharSequence text = item.getText();
                    if (text != null) {
                        clipboard_data = text.toString();
                    }
                }

                UnitySendMessage("ClipboardManager.Singleton", "_gotClipboard", clipboard_data);
            }
        });
    }

    public void SetClipboard(final String message) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Sets a plain-text clip labelled "fxgames_data". The same message is then echoed
                // to the game through _settedClipboard after the clip is set.
                ClipData clip = ClipData.newPlainText("fxgames_data", message);
                clipboard.setPrimaryClip(clip);

                UnitySendMessage("ClipboardManager.Singleton", "_settedClipboard", message);
            }
        });
    }

    public void sendTelegramUrl(String telegramUrl) {
        // The URL is opened only when the messenger package is installed. Otherwise the call is
        // only logged and nothing is sent back to the game.
        boolean tg_installed = isAppAvailable("org.telegram.messenger");
        if (tg_installed) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(telegramUrl));
            getActivity().startActivity(i);
        }
        else {
            Log.i("Unity", "Telegram not installed");
        }
    }

    public boolean isAppAvailable(String appName)
    {
        // Starts as true, so only a NameNotFoundException from the package lookup makes the result
        // false.
        boolean ret = true;

        PackageManager packageManager = getActivity().getPackageManager();
        try {
            packageManager.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            ret = false;
        }
        return ret;
    }
}
