package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the App Invites service: the invitation, if any, is the one that the activity was
 * launched with.
 */
public final class AppInvite {
    public static final Api API = new Api();
    public static final AppInviteApi AppInviteApi = new AppInviteApi();

    public static class AppInviteApi {
        /**
         * autoLaunchDeepLink is ignored here; Play services starts the deep link's activity when
         * it is true.
         */
        public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity, boolean autoLaunchDeepLink) {
            client.checkConnected();
            Intent intent = activity.getIntent();
            int code = AppInviteReferral.getInvitationId(intent) != null ? CommonStatusCodes.SUCCESS : CommonStatusCodes.ERROR;
            return new PendingResult<AppInviteInvitationResult>(new AppInviteInvitationResult(new Status(code), intent));
        }
    }
}
