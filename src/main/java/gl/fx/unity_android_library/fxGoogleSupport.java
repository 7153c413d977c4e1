/*
 * Connects a Unity game to Google Play services: it sends gifts and app invitations through
 * platform dialogs, and it loads game requests, quests and visible people. Results go to the Unity
 * object "SocialAPI.Singleton" as strings, mostly JSON, under a method name that the Unity side
 * listens for. Load calls return at once and finish in result callbacks, and each callback builds
 * and sends its own message. Dialog outcomes come back through the two onActivityResult handlers.
 * Invitation calls first reconfigure the plugin's GameHelper by reflection to add the App Invite
 * API, and a static flag stops this once one such pass succeeds.
 */
package gl.fx.unity_android_library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.GameRequestBuffer;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.ixsafen.GameHelper;
import com.ixsafen.PlayGameServicesPlugin;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and static state; nothing here creates an instance of it.
 */
public class fxGoogleSupport {
	/**
	 * Log tag for some of the calls below; many calls pass the literal "Unity" instead, so
	 * changing TAG does not retag all log output.
	 */
	public static String TAG = "Unity";

	/**
	 * Handles the outcome of the gift dialog that sendGift starts; requestCode and intent are
	 * ignored, and only the result code decides which branch runs.
	 */
	public static void onActivityResultGetGiftCode(int requestCode, int resultCode, Intent intent)
	{
		// Only RESULT_OK means the gift was sent; 10007 (the request could not be sent) and a
		// cancel both fail.
		if (resultCode != Activity.RESULT_OK)
			Log.e("Unity", "FAILED TO SEND GIFT!");
		else
		{
			// Success is reported with an empty payload, so Unity learns only that a gift went
			// out, not to whom.
			fxSupport.instance().UnitySendMessage("SocialAPI.Singleton", "android_GotGiftSent", "");
		}
	}

	/**
	 * Handles the outcome of the invitation dialog that sendInvite starts; both branches always
	 * send exactly one message to Unity.
	 */
	public static void onActivityResultGetRequestInvite(int requestCode, int resultCode, Intent intent)
	{
		if (resultCode == Activity.RESULT_OK) {
            // Check how many invitations were sent.
            String[] ids = AppInviteInvitation.getInvitationIds(resultCode, intent);
            Log.d(TAG, "Sent " + ids.length + " invitations");
            // Invitation ids are joined with commas, so ids "a" and "b" arrive as "a,b".
            UnityPlayer.UnitySendMessage("SocialAPI.Singleton", "android_gotAndroidInvitesResult", TextUtils.join(",", ids));
		} else {
            Log.d(TAG, "Sending invitations failed or canceled");
            // Failure and cancel share this message and its empty payload, so Unity cannot tell
            // them apart.
            UnityPlayer.UnitySendMessage("SocialAPI.Singleton", "android_gotAndroidInvitesFailed", "");
		}
	}

    public static void sendGift(String giftData, String label)
    {
        // The icon comes from a drawable resource named "gift_icon", which fxSupport looks up in
        // the application's resources.
        Bitmap iconImage = BitmapFactory.decodeResource(fxSupport.instance().getActivity().getResources(), fxSupport.instance().applicationResourceDrawable("gift_icon"));

        GoogleApiClient googleApiClient = PlayGameServicesPlugin.instance().helper.getApiClient();
        Activity activity = fxSupport.instance().getActivity();
        // The request is sent as a gift, and the lifetime is set to the longest the service
        // allows. The gift data is encoded with the platform's default charset.
        Intent intent = Games.Requests.getSendIntent(googleApiClient, GameRequest.TYPE_GIFT, giftData.getBytes(), Games.Requests.getMaxLifetimeDays(googleApiClient), iconImage, label);
        // The dialog's outcome returns to the activity under fxSupport.SEND_GIFT_CODE;
        // onActivityResultGetGiftCode reports it to Unity.
        activity.startActivityForResult(intent, fxSupport.SEND_GIFT_CODE);
    }

    /**
     * Turns each request in the buffer into one JSON object with a nested recipients array. The
     * caller keeps ownership of the buffer and must close it after this returns. On a
     * JSONException the loop stops, and only the requests completed before it remain in the
     * result.
     */
    public static JSONArray parse_requests(GameRequestBuffer gameRequests)
    {
        JSONArray requests = new JSONArray();
        try {
            for (GameRequest r : gameRequests)
            {
                JSONObject request = new JSONObject();
                request.put("CreationTimestamp", r.getCreationTimestamp());
                // Base64.DEFAULT breaks lines every 76 characters and ends with a newline, so the
                // receiver's decoder must accept line breaks.
                request.put("Data", Base64.encodeToString(r.getData(), Base64.DEFAULT));
                request.put("ExpirationTimestamp", r.getExpirationTimestamp());
                request.put("RequestId", r.getRequestId());
                // Only the sender's player id is stored, not a display name.
                request.put("Sender", r.getSender().getPlayerId());
                request.put("Type", r.getType());

                JSONArray recipients = new JSONArray();

                for (Player p : r.getRecipients())
                {
                    JSONObject player = new JSONObject();
                    player.put("DisplayName", p.getDisplayName());
                    player.put("PlayerId", p.getPlayerId());
                    // Consumption and recipient status are per recipient, so both are looked up by
                    // that recipient's player id on the same request.
                    player.put("IsConsumed", r.isConsumed(p.getPlayerId()));
                    player.put("RecipientStatus", r.getRecipientStatus(p.getPlayerId()) );

                    recipients.put(player);
                }

                request.put("Recipients", recipients);
                // The request object is added only after all its fields and recipients are in, so
                // a failure partway leaves it out entirely.
                requests.put(request);
            }
        } catch (JSONException e) {
            Log.e("Unity", "Error parsing json: " + e.getMessage());
        }

        return requests;
    }

    /**
     * Returns a new array holding the elements of each argument in order, e.g. [a] and [b, c] give
     * [a, b, c]; the inputs are only read.
     */
    private static JSONArray concatArray(JSONArray ...arrs)
            throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONArray arr : arrs) {
            for (int i = 0; i < arr.length(); i++) {
                result.put(arr.get(i));
            }
        }
        return result;
    }

    /**
     * Starts two independent loads, outbound and inbound, and each callback sends its own
     * "android_GotRequests" message. Unity therefore gets two messages, one keyed "outbound" and
     * one keyed "inbound", in whichever order the callbacks finish. 65535 is passed as the page
     * size for both loads.
     */
    public static void getGifts()
    {
        Log.d("Unity", "Fetching gifts requests");

        PendingResult<Requests.LoadRequestsResult> pendingResultOutbound = Games.Requests.loadRequests(PlayGameServicesPlugin.instance().helper.getApiClient(),
                Requests.REQUEST_DIRECTION_OUTBOUND, 65535, 0);
        pendingResultOutbound.setResultCallback(new ResultCallback<Requests.LoadRequestsResult>() {
            @Override
            public void onResult(Requests.LoadRequestsResult resultOutbound)
            {
                        Log.d("Unity", "GiftsRequests outbound got");
                        GameRequestBuffer outbound_requests_gifts = null;
                        GameRequestBuffer outbound_requests_wishes = null;
                        // On a failed load both buffers stay null, yet a message still goes out
                        // with an empty "outbound" array.
                        if (resultOutbound.getStatus().isSuccess())
                        {
                            outbound_requests_gifts = resultOutbound.getRequests(GameRequest.TYPE_GIFT);
                            outbound_requests_wishes = resultOutbound.getRequests(GameRequest.TYPE_WISH);
                        } else
                            Log.e("Unity", "Error fetching outbound gifts requests: " + resultOutbound.getStatus().toString());

                        JSONObject main = new JSONObject();
                        try {
                            JSONArray outbound = new JSONArray();

                            if (outbound_requests_gifts != null)
                                outbound = concatArray(outbound, parse_requests(outbound_requests_gifts));
                            if(outbound_requests_wishes != null)
                                outbound = concatArray(outbound, parse_requests(outbound_requests_wishes));
                            main.put("outbound", outbound);
                        } catch (JSONException e) {
                            Log.e("Unity", "Error parsing json: " + e.getMessage());
                        }
                        // Buffers are closed only after parse_requests has read them, because
                        // their data cannot be read once closed.
                        if (outbound_requests_gifts != null)
                            outbound_requests_gifts.close();
                        if (outbound_requests_wishes != null)
                            outbound_requests_wishes.close();

                        Log.d("Unity", "Sending gps requests: " + main.toString());
                        try {
                            // Any exception from the Unity bridge is printed and swallowed, so the
                            // callback never throws.
                            UnityPlayer.UnitySendMessage("SocialAPI.Singleton", "android_GotRequests", main.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
            }
        });

        PendingResult<Requests.LoadRequestsResult> pendingResultInbound = Games.Requests.loadRequests(PlayGameServicesPlugin.instance().helper.getApiClient(),
                Requests.REQUEST_DIRECTION_INBOUND, 65535, 0);
        pendingResultInbound.setResultCallback(new ResultCallback<Requests.LoadRequestsResult>() {
            @Override
            public void onResult(Requests.LoadRequestsResult resultInbound)
            {
                        Log.d("Unity", "GiftsRequests inbound got");
                        GameRequestBuffer inbound_requests_gifts = null;
                        GameRequestBuffer inbound_requests_wishes = null;
                        if (resultInbound.getStatus().isSuccess()) {
                            inbound_requests_gifts = resultInbound.getRequests(GameRequest.TYPE_GIFT);
                            inbound_requests_wishes = resultInbound.getRequests(GameRequest.TYPE_WISH);
                        }
                        else
                            Log.e("Unity", "Error fetching inbound gifts requests: " + resultInbound.getStatus().toString());

                        // Every inbound gift and wish loaded here is accepted on each fetch.
                        // handleRequests runs before parsing, and it iterates the same open
                        // buffers, keeping frozen copies for its own later callback.
                        handleRequests(inbound_requests_gifts);

                        handleRequests(inbound_requests_wishes);

                        JSONObject main = new JSONObject();
                        try {
                            JSONArray inbound = new JSONArray();

                            if (inbound_requests_gifts != null)
                                inbound = concatArray(inbound, parse_requests(inbound_requests_gifts));
                            if(inbound_requests_wishes != null)
                                inbound = concatArray(inbound, parse_requests(inbound_requests_wishes));

                            main.put("inbound", inbound);
                        } catch (JSONException e) {
                            Log.e("Unity", "Error parsing json: " + e.getMessage());
                        }
                        if (inbound_requests_gifts != null)
                            inbound_requests_gifts.close();
                        if (inbound_requests_wishes != null)
                            inbound_requests_wishes.close();

                        Log.d("Unity", "Sending gps requests: " + main.toString());
                        try {
                            UnityPlayer.UnitySendMessage("SocialAPI.Singleton", "android_GotRequests", main.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
            }
        });
    }

    /**
     * Accepts all requests in the buffer with a single acceptRequests call; a null or empty buffer
     * does nothing. Frozen copies are mapped by id so the callback can read each request's type
     * after the buffer has been closed. The callback only logs the requests it accepted.
     */
    private static void handleRequests(GameRequestBuffer inbound_requests)
    {
        if (inbound_requests != null) {
            final ArrayList<String> requestIds = new ArrayList<String>();

            final HashMap<String,GameRequest> gameRequestMap = new HashMap<String,GameRequest>();

            for(GameRequest request: inbound_requests)
            {
                String requestId = request.getRequestId();
                requestIds.add(requestId);
                gameRequestMap.put(requestId, request.freeze());
            }

            // An empty buffer sends no acceptance call at all.
            if (requestIds.size() == 0)
                return;

            Log.d("Unity", "Accepting gifts id " + TextUtils.join(",", requestIds));
            try {
                Games.Requests.acceptRequests(PlayGameServicesPlugin.instance().helper.getApiClient(), requestIds).setResultCallback(new ResultCallback<Requests.UpdateRequestsResult>() {
                    @Override
                    public void onResult(Requests.UpdateRequestsResult result) {
                        if (result != null) {
                            for (String requestId : result.getRequestIds()) {
                                // Ids missing from the map, or with an outcome other than success,
                                // are skipped with no log.
                                if(gameRequestMap.containsKey(requestId) && result.getRequestOutcome(requestId) == Requests.REQUEST_UPDATE_OUTCOME_SUCCESS)
                                {
                                    // The map holds frozen copies of the requests, so they stay
                                    // readable here after their buffer has been closed.
                                    switch (gameRequestMap.get(requestId).getType())
                                    {
                                        case GameRequest.TYPE_GIFT:
                                            Log.d("Unity", "Accepted GIFT " + requestId);
                                            break;
                                        case GameRequest.TYPE_WISH:
                                            Log.d("Unity", "Accepted WISH " + requestId);
                                            break;
                                    }
                                }
                            }

                        } else
                            Log.w("Unity", "Gift requests is null");
                    }
                });
            }
            catch (IllegalStateException e)
            {
                // The exception is caught around the accept call, so a client that is not ready
                // only drops this acceptance; the caller still parses and sends the requests.
                Log.e("Unity", "Google api client is not yet initialized. Can't accept request.", e);

            }
        }
    }

    /**
     * Loads quests for the listed selectors, using sort order 1 and a forced reload. The callback
     * converts every quest in the buffer to JSON and sends the array as "android_allQuestsLoaded".
     */
    public static void loadQuests() {
        PendingResult<Quests.LoadQuestsResult> pr = Games.Quests.load(PlayGameServicesPlugin.instance().helper.getApiClient(),
                new int[] {2, 101, 3
                }, 1, true);
        pr.setResultCallback(new ResultCallback<Quests.LoadQuestsResult>() {

            @Override
            public void onResult(Quests.LoadQuestsResult r) {
                QuestBuffer qb = r.getQuests();
                JSONArray all_quests = new JSONArray();

                Log.d(TAG, "Number of quests: " + qb.getCount());
                for (int i = 0; i < qb.getCount(); ++i) {
                    JSONObject obj = jsonObjectFromQuest(qb.get(i));
                    Log.d(TAG, "Adding quest" + obj);
                    all_quests.put(obj);
                }
                Log.d(TAG, "Quests done");
                // The buffer is closed only after every quest has been converted, because
                // jsonObjectFromQuest reads from the buffer's entries.
                qb.close();
                Log.d(TAG, "Sending quests data: " + all_quests.toString());
                // Goes through fxSupport's UnitySendMessage, unlike the other load callbacks,
                // which call UnityPlayer directly.
                fxSupport.instance().UnitySendMessage("SocialAPI.Singleton", "android_allQuestsLoaded", all_quests.toString());
            }
        });
    }

    /**
     * Copies quest fields into JSON. On a JSONException it returns the fields put so far.
     */
    private static JSONObject jsonObjectFromQuest(Quest quest) {
        JSONObject json = new JSONObject();
        try {
            json.put("questId", quest.getQuestId());
            json.put("name", quest.getName());
            json.put("questDescription", quest.getDescription());
            json.put("iconUrl", quest.getIconImageUrl());
            json.put("bannerUrl", quest.getBannerImageUrl());
            // The state is shifted down by one before sending, e.g. a quest state of 3 is sent as
            // 2.
            json.put("state", quest.getState() - 1);
            json.put("startTimestamp", quest.getStartTimestamp());
            json.put("expirationTimestamp", quest.getEndTimestamp());
            json.put("acceptedTimestamp", quest.getAcceptedTimestamp());
            // The current milestone is nested as an object built by jsonObjectFromQuestMilestone.
            json.put("currentMilestone", jsonObjectFromQuestMilestone(quest.getCurrentMilestone()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Copies milestone fields into JSON, with the same partial result on a JSONException.
     */
    private static JSONObject jsonObjectFromQuestMilestone(Milestone milestone) {
        JSONObject json = new JSONObject();
        try {
            json.put("questMilestoneId", milestone.getMilestoneId());
            // The key "questId" here holds the milestone's event id, not the quest's id.
            json.put("questId", milestone.getEventId());
            // The state minus two is clamped to 0..2, e.g. state 3 gives 1, state 1 gives 0 (from
            // -1), and state 6 gives 2 (from 4).
            json.put("state", Math.max(0, Math.min(milestone.getState() - 2, 2)));
            json.put("currentCount", milestone.getCurrentProgress());
            json.put("targetCount", milestone.getTargetProgress());

            String reward = null;
            try {
                // Without completion reward bytes, or if decoding fails, rewardData stays null;
                // JSONObject.put with a null value removes the key rather than storing null.
                if (milestone.getCompletionRewardData() != null)
                    reward = new String(milestone.getCompletionRewardData(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            json.put("rewardData", reward);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Opens the invitation dialog only when the plugin helper exists, is signed in and is not
     * mid-connection; otherwise it logs and returns. The dialog is built from the title, the
     * message and the deep link. Any exception thrown while building or starting it is logged, not
     * rethrown.
     */
    public static void sendInvite(String title, String message, String deep_link_url, String image_url, String call_to_action_text)
    {
        try {
            // Launch the invitation dialog

            if(PlayGameServicesPlugin.instance().helper == null)
            {
                Log.e(TAG, "PlayGameServicesPlugin.helper is not initialized. Doing nothing");
                return;
            }
            if(PlayGameServicesPlugin.instance().helper.isConnecting() || !PlayGameServicesPlugin.instance().helper.isSignedIn())
            {
                Log.e(TAG, "PlayGameServicesPlugin.helper is not signed in. Doing nothing.");
                return;
            }

            // Declares the reflection exceptions, which the catch below also absorbs.
            taintPlayGameServicesPluginWithAppInvites();

            Log.d(TAG, "Sending invite. Title: " + title + ", message: " + message + ", deep_link: " + deep_link_url);
            Intent intent = new AppInviteInvitation.IntentBuilder(title)
                    .setMessage(message)
                    .setDeepLink(Uri.parse(deep_link_url))
                    .build();
            // The outcome comes back under fxSupport.REQUEST_INVITE;
            // onActivityResultGetRequestInvite reports it to Unity.
            fxSupport.instance().getActivity().startActivityForResult(intent, fxSupport.REQUEST_INVITE);
        }
        catch(Exception ex)
        {
            Log.e("Unity", String.format("Error creating invite: %s", ex.getMessage()));
        }
    }

    /**
     * Set only after a reflection pass and silent sign-in start without an exception. If
     * reflection throws, it stays false and the next invite call tries again. It is read and
     * written only inside the UI-thread runnable.
     */
    private static boolean ALREADY_TAINTED_PLAYGAMESERVICES_WITH_APPINVITES = false;
    // Forces the plugin's GameHelper to run its setup again with different requested clients
    private static void taintPlayGameServicesPluginWithAppInvites() throws NoSuchFieldException, IllegalAccessException {
        // The whole reconfiguration runs inside a runnable handed to
        // fxSupport.runSafelyOnUiThread, including the null and flag checks.
        fxSupport.instance().runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(PlayGameServicesPlugin.instance().helper == null)
                    {
                        Log.e(TAG, "PlayGameServicesPlugin.helper is not initialized. Doing nothing");
                        return;
                    }

                    if(ALREADY_TAINTED_PLAYGAMESERVICES_WITH_APPINVITES)
                            return;

                    // The private fields are reached by name, so if GameHelper lacks them,
                    // getDeclaredField throws NoSuchFieldException; the exception is only printed,
                    // and the flag stays false.
                    Field setupDoneField = GameHelper.class.getDeclaredField("mSetupDone");
                    setupDoneField.setAccessible(true);
                    setupDoneField.setBoolean(PlayGameServicesPlugin.instance().helper, false);
                    final Field requestedClientsField = GameHelper.class.getDeclaredField("mRequestedClients");
                    requestedClientsField.setAccessible(true);
                    Log.d(TAG, "Current mRequestedClients " + requestedClientsField.getInt(PlayGameServicesPlugin.instance().helper) + " changing to 11");
                    // Whatever client set was requested before is overwritten with 11, and the old
                    // value is logged first.
                    requestedClientsField.setInt(PlayGameServicesPlugin.instance().helper, 11);

                    GoogleApiClient.Builder builder = PlayGameServicesPlugin.instance().helper.createApiClientBuilder();
                    builder.addApi(AppInvite.API);

                    // Setup runs again with the plugin as listener after mSetupDone was cleared,
                    // and a silent sign-in follows so the client reconnects with the new settings.
                    PlayGameServicesPlugin.instance().helper.setup(PlayGameServicesPlugin.instance());
                    PlayGameServicesPlugin.instance().attemptSilentAuthentication();
                    ALREADY_TAINTED_PLAYGAMESERVICES_WITH_APPINVITES = true;
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the people visible to the signed-in user through the Plus People API. On success it
     * sends them to Unity and then closes the buffer. On failure it only logs, and Unity receives
     * no message.
     */
    public static void getAllUsersInfo()
	{

		Log.d("Unity", "Getting gps friends");

		PendingResult<People.LoadPeopleResult> result = Plus.PeopleApi.loadVisible(PlayGameServicesPlugin.instance().helper.getApiClient(), "");

        result.setResultCallback(new ResultCallback<People.LoadPeopleResult>() {
			@Override
			public void onResult(People.LoadPeopleResult peopleData) {
				if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
					PersonBuffer personBuffer = peopleData.getPersonBuffer();
					Log.v("Unity", "Fetched the list of friends: "+personBuffer.getCount());

					sendGPSFriendsToUnity(personBuffer);
					// Closed after sendGPSFriendsToUnity returns, since that call iterates the
					// buffer.
					personBuffer.close();
				} else {
					Log.e("Unity", "Error loading friends from gps: "+peopleData.getStatus());
				}
			}
        });

	}

	/**
	 * Sends each person's id, name and picture URL as "android_GotGcFriends". The caller keeps
	 * ownership of the buffer. When there are no people, the "all" key is left out, so Unity
	 * receives an empty object.
	 */
	public static void sendGPSFriendsToUnity(PersonBuffer personBuffer) {
		JSONObject main = new JSONObject();
		JSONArray all_friends = new JSONArray();
		try {
			for (Person p : personBuffer)
			{
				JSONObject friend = new JSONObject();
				friend.put("id", p.getId());
				friend.put("name", p.getDisplayName());

				// A person with no image URL gets an empty string rather than a missing key.
				String pic_url = "";
				if(p.getImage().hasUrl())
					pic_url = p.getImage().getUrl();
				friend.put("pic_url", pic_url);

				all_friends.put(friend);
			}

			if(all_friends.length() != 0)
			 	main.put("all", all_friends);

		} catch (JSONException e) {
			Log.e("Unity", "Error parsing json: " + e.getMessage());
		}

		Log.d("Unity", "Sending gps friends: " + main.toString());
		try {
			UnityPlayer.UnitySendMessage("SocialAPI.Singleton", "android_GotGcFriends", main.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * On the UI thread, first runs the App Invite reconfiguration, then asks for a pending
     * invitation. If one is found, its id and deep link are sent to Unity.
     */
    public static void checkAndroidInvites()
    {
        fxSupport.instance().runSafelyOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "Checking android invites");
                try {
                    if(PlayGameServicesPlugin.instance().helper == null)
                    {
                        Log.e(TAG, "PlayGameServicesPlugin.helper is not initialized. Doing nothing");
                        return;
                    }
                    taintPlayGameServicesPluginWithAppInvites();

                    // The final false asks the API not to launch the deep link itself, leaving
                    // Unity to act on it.
                    AppInvite.AppInviteApi.getInvitation(PlayGameServicesPlugin.instance().helper.getApiClient(), fxSupport.instance().getActivity(), false).setResultCallback(
                            new ResultCallback<AppInviteInvitationResult>() {
                                @Override
                                public void onResult(AppInviteInvitationResult result) {
                                    Log.d("Unity", "getInvitation:onResult:" + result.getStatus());
                                    // Without an invitation the status is not a success, and
                                    // nothing is sent.
                                    if (!result.getStatus().isSuccess())
                                        return;
                                    Intent intent = result.getInvitationIntent();
                                    // The id and link are sent joined by a comma, so a null value
                                    // shows up as the text "null".
                                    String id = AppInviteReferral.getInvitationId(intent);
                                    String link = AppInviteReferral.getDeepLink(intent);
                                    Log.d(TAG, "Got invite data. Id: " + id + " link: " + link);
                                    // An id "abc" with link "x" is sent as "abc,x"; a comma inside
                                    // either value makes the split ambiguous.
                                    UnityPlayer.UnitySendMessage("SocialAPI.Singleton", "android_gotIncomingInviteData", id + "," + link);
                                }
                            });
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
