package gl.fx.unity_android_library;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.ixsafen.PlayGameServicesPlugin;

import org.junit.Test;

/**
 * The example: the Unity host launches the game with a deep link, then the game's scripts make a
 * few calls. Run it with README's start command; each UnitySendMessage line is what the scripts
 * receive.
 */
public class Example extends UnityHost {
    @Test
    public void run() {
        // The activity keeps the deep link. getLastUriAndClean hands it out once, and every later
        // read gives an empty string.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("fxarena://battle/7")));
        System.out.println("getLastUriAndClean: " + fxActivity.getLastUriAndClean());

        fxSupport.instance().SetClipboard("hello from the game");
        fxSupport.instance().GetClipboard();

        // The person is added before sign-in, so getAllUsersInfo has one friend to send.
        Plus.PeopleApi.visible.add(new Person("p1", "Ann", "https://example.org/ann.png"));
        PlayGameServicesPlugin.instance().attemptSilentAuthentication();
        fxActivity.instance().getAllUsersInfo();

        System.out.println("free disk space (MB): " + fxSupport.getFreeDiskSpace());
    }
}
