/*
 * Receives broadcasts and reads the current connectivity through NetworkUtil, both as text and as
 * a number. It logs the text form under the Unity tag and forwards the numeric status to Unity
 * through fxSupport.
 */
package gl.fx.unity_android_library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String status_string = NetworkUtil.getConnectivityStatusString(context);
        int status = NetworkUtil.getConnectivityStatus(context);

        Log.i("Unity", "Network changed: "+status_string);

        fxSupport.instance().sendNetworkStatusToUnity(status);
    }
}
