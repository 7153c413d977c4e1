/*
 * Drives the Play games, invite, people and Amazon messaging calls against a launched host
 * activity. It checks the messages recorded for Unity by sent(), or the activities started for a
 * result. Most tests sign in first through the plugin's silent authentication. Results of started
 * activities are fed back with receiveResult to see which result codes reach Unity.
 */
package gl.fx.unity_android_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.ixsafen.GameHelper;
import com.ixsafen.PlayGameServicesPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;

public class GoogleServicesTest extends UnityHost {
    private Activity activity;
    private final Player me = new Player("me", "Me"), ann = new Player("ann", "Ann");

    @Before
    public void start() throws Exception {
        // The flag is private and static, so it is cleared by reflection; each test then starts
        // with it false whatever an earlier test left.
        Field tainted = fxGoogleSupport.class.getDeclaredField("ALREADY_TAINTED_PLAYGAMESERVICES_WITH_APPINVITES");
        tainted.setAccessible(true);
        tainted.setBoolean(null, false);
        // The invitation id and deep link extras put an invite into the launching intent.
        // incomingInviteIsTheOneThatLaunchedTheApp expects exactly these two values back.
        activity = launch(new Intent(Intent.ACTION_MAIN)
                .putExtra(AppInviteReferral.EXTRA_INVITATION_ID, "inv-1").putExtra(AppInviteReferral.EXTRA_DEEP_LINK, "https://fx.gl/i")).get();
    }

    private static void signIn() {
        PlayGameServicesPlugin.instance().attemptSilentAuthentication();
    }

    /**
     * Takes the message at index, requires it to start with the prefix and one space, and parses
     * the rest as JSON. The assertion text is the whole message, so a mismatch shows what was
     * actually sent.
     */
    private static JSONObject answer(String prefix, int index) throws Exception {
        String message = sent().get(index);
        assertTrue(message, message.startsWith(prefix + " "));
        return new JSONObject(message.substring(prefix.length() + 1));
    }

    /**
     * Builds a request whose payload is the id's bytes, with one recipient and creation and expiry
     * times of 1000 and 2000; the gifts test reads these back.
     */
    private GameRequest request(String id, int type, Player from, Player to) {
        return new GameRequest(id, type, id.getBytes(), from, Arrays.asList(to), 1000, 2000);
    }

    @Test
    public void giftsAndWishesAreSentOutboundThenInboundAndTheInboundAccepted() throws Exception {
        Games.Requests.outbound.clear();
        Games.Requests.inbound.clear();
        Games.Requests.outbound.add(request("out-wish", GameRequest.TYPE_WISH, me, ann));
        Games.Requests.inbound.add(request("in-wish", GameRequest.TYPE_WISH, ann, me));
        Games.Requests.inbound.add(request("in-gift", GameRequest.TYPE_GIFT, ann, me));
        signIn();
        fxSupport.instance().getGifts();

        // Outbound requests arrive in the first message and inbound ones in the second, each under
        // its own key.
        JSONArray outbound = answer("SocialAPI.Singleton android_GotRequests", 0).getJSONArray("outbound");
        assertEquals(1, outbound.length());
        JSONObject wish = outbound.getJSONObject(0);
        assertEquals("out-wish", wish.getString("RequestId"));
        assertEquals("b3V0LXdpc2g=\n", wish.getString("Data"));
        assertEquals("me", wish.getString("Sender"));
        assertEquals(GameRequest.TYPE_WISH, wish.getInt("Type"));
        assertEquals(1000, wish.getLong("CreationTimestamp"));
        assertEquals(2000, wish.getLong("ExpirationTimestamp"));
        JSONObject recipient = wish.getJSONArray("Recipients").getJSONObject(0);
        assertEquals("Ann", recipient.getString("DisplayName"));
        // A freshly built outbound wish has its single recipient pending and not consumed.
        assertEquals(false, recipient.getBoolean("IsConsumed"));
        assertEquals(GameRequest.RECIPIENT_STATUS_PENDING, recipient.getInt("RecipientStatus"));

        JSONArray inbound = answer("SocialAPI.Singleton android_GotRequests", 1).getJSONArray("inbound");
        // Inbound order is gift first, although the wish was added first. Only the wish, at index
        // 1, is checked as consumed and accepted after getGifts.
        assertEquals("in-gift", inbound.getJSONObject(0).getString("RequestId"));
        assertEquals("in-wish", inbound.getJSONObject(1).getString("RequestId"));
        JSONObject accepted = inbound.getJSONObject(1).getJSONArray("Recipients").getJSONObject(0);
        assertEquals(true, accepted.getBoolean("IsConsumed"));
        assertEquals(GameRequest.RECIPIENT_STATUS_ACCEPTED, accepted.getInt("RecipientStatus"));
    }

    @Test
    public void sentGiftAnswersOnlyWhenTheServiceSentIt() {
        signIn();
        fxSupport.instance().sendGift("coins:10", "Coins!");
        // sendGift starts the request activity for a result with request code 2, carrying the gift
        // type, the payload bytes, the description and an icon.
        ShadowActivity.IntentForResult send = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, send.requestCode);
        assertEquals(GameRequest.TYPE_GIFT, send.intent.getIntExtra("type", 0));
        assertEquals("coins:10", new String(send.intent.getByteArrayExtra("data")));
        assertEquals("Coins!", send.intent.getStringExtra("description"));
        assertNotNull(send.intent.getParcelableExtra("icon"));

        // Neither the unlisted code 10007 nor RESULT_CANCELED sends anything. Only RESULT_OK
        // produces the GotGiftSent message, with an empty argument.
        shadowOf(activity).receiveResult(send.intent, 10007, null);
        shadowOf(activity).receiveResult(send.intent, Activity.RESULT_CANCELED, null);
        assertTrue(sent().isEmpty());
        shadowOf(activity).receiveResult(send.intent, Activity.RESULT_OK, null);
        assertEquals("[SocialAPI.Singleton android_GotGiftSent ]", sent().toString());
    }

    @Test
    public void questsOfTheSelectedStatesAreSentWithTheirMilestones() throws Exception {
        Games.Quests.quests.clear();
        // Three quests differing in their numeric fields go in and only two come back, so the
        // loader filters them. The first keeps its reward bytes as the text gold.
        Games.Quests.quests.add(new Quest("q-open", "Open", "d", "icon", "banner", 2, 10, 20, 0, new Milestone("m1", "e1", 3, 4, 5, "gold".getBytes("UTF-8"))));
        Games.Quests.quests.add(new Quest("q-done", "Done", "d", "icon", "banner", 4, 10, 20, 15, new Milestone("m2", "e2", 4, 5, 5, new byte[0])));
        Games.Quests.quests.add(new Quest("q-accepted", "Accepted", "d", "icon", "banner", 3, 10, 20, 15, new Milestone("m3", "e3", 1, 0, 5, null)));
        signIn();
        fxSupport.instance().loadQuests();

        JSONArray quests = new JSONArray(sent().get(0).substring("SocialAPI.Singleton android_allQuestsLoaded ".length()));
        assertEquals(2, quests.length());
        JSONObject open = quests.getJSONObject(0);
        assertEquals("q-open", open.getString("questId"));
        assertEquals(1, open.getInt("state"));
        assertEquals(20, open.getLong("expirationTimestamp"));
        JSONObject milestone = open.getJSONObject("currentMilestone");
        assertEquals(1, milestone.getInt("state"));
        assertEquals("gold", milestone.getString("rewardData"));
        assertEquals(5, milestone.getLong("targetCount"));
        // The second result's milestone reports state 0 and omits rewardData entirely rather than
        // sending an empty string.
        JSONObject noReward = quests.getJSONObject(1).getJSONObject("currentMilestone");
        assertEquals(0, noReward.getInt("state"));
        assertFalse(noReward.has("rewardData"));
    }

    @Test
    public void friendsAreSentWithAnEmptyPictureWhenTheyHaveNone() {
        Plus.PeopleApi.visible.clear();
        signIn();
        // With no visible people, the first reply is an empty JSON object without an all key.
        fxActivity.instance().getAllUsersInfo();
        Plus.PeopleApi.visible.add(new Person("1", "Ann", "https://fx.gl/ann.png"));
        Plus.PeopleApi.visible.add(new Person("2", "Bob", null));
        fxActivity.instance().getAllUsersInfo();
        // Bob has no picture, so his pic_url is an empty string. The slashes in Ann's URL appear
        // as backslash-slash because org.json escapes them.
        assertEquals("[SocialAPI.Singleton android_GotGcFriends {}, SocialAPI.Singleton android_GotGcFriends {\"all\":["
                + "{\"id\":\"1\",\"name\":\"Ann\",\"pic_url\":\"https:\\/\\/fx.gl\\/ann.png\"},{\"id\":\"2\",\"name\":\"Bob\",\"pic_url\":\"\"}]}]", sent().toString());
    }

    @Test
    public void inviteIsSentOnlyWhenSignedInAndSetsTheHelperUpOnce() throws Exception {
        GameHelper helper = PlayGameServicesPlugin.instance().helper;
        fxSupport.instance().sendInvite("Join", "Play with me", "https://fx.gl/join", "", "Go");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        signIn();
        fxSupport.instance().sendInvite("Join", "Play with me", "https://fx.gl/join", "", "Go");
        Field requested = GameHelper.class.getDeclaredField("mRequestedClients");
        requested.setAccessible(true);
        // After the first signed-in invite, the private mRequestedClients field holds 11 and the
        // helper is signed in. The api client is kept to check later that it is not rebuilt.
        assertEquals(11, requested.getInt(helper));
        assertTrue(helper.isSignedIn());
        GoogleApiClient client = helper.getApiClient();
        ShadowActivity.IntentForResult invite = shadowOf(activity).getNextStartedActivityForResult();
        // The invite activity uses request code 0 and carries the message and the deep link;
        // before sign-in, the same call started nothing.
        assertEquals(0, invite.requestCode);
        assertEquals(AppInviteInvitation.ACTION_APP_INVITE, invite.intent.getAction());
        assertEquals("Play with me", invite.intent.getStringExtra("message"));
        assertEquals("https://fx.gl/join", AppInviteReferral.getDeepLink(invite.intent));

        fxSupport.instance().sendInvite("Join", "Again", "https://fx.gl/join", "", "Go");
        // A further invite reuses the same api client, so the helper is set up once.
        assertSame(client, helper.getApiClient());
        // A RESULT_OK carrying invitation ids a and b sends them joined by a comma. A cancel sends
        // the failure message with an empty argument.
        shadowOf(activity).receiveResult(invite.intent, Activity.RESULT_OK,
                new Intent().putExtra(AppInviteInvitation.EXTRA_INVITATION_IDS, new String[] {"a", "b"}));
        shadowOf(activity).receiveResult(invite.intent, Activity.RESULT_CANCELED, null);
        assertEquals("[SocialAPI.Singleton android_gotAndroidInvitesResult a,b, SocialAPI.Singleton android_gotAndroidInvitesFailed ]", sent().toString());
    }

    @Test
    public void incomingInviteIsTheOneThatLaunchedTheApp() {
        signIn();
        fxSupport.instance().checkAndroidInvites();
        launch(new Intent(Intent.ACTION_MAIN));
        signIn();
        fxSupport.instance().checkAndroidInvites();
        // Only one message is expected in all, carrying the id and deep link from the intent built
        // in start(), joined by a comma.
        assertEquals("[SocialAPI.Singleton android_gotIncomingInviteData inv-1,https://fx.gl/i]", sent().toString());
    }

    @Test
    public void amazonMessagingRegistersThenSendsTheId() {
        // The first call sends nothing; once a registration id exists, the second call sends it to
        // AmazonHelper.
        fxSupport.instance().initializeADM();
        assertTrue(sent().isEmpty());
        String id = new ADM(activity).getRegistrationId();
        assertNotNull(id);
        fxSupport.instance().initializeADM();
        assertEquals("[AmazonHelper.Singleton __java_onAdmIDReceived " + id + "]", sent().toString());
    }
}
