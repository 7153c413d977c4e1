/*
 * Bridges Google Cloud Messaging to Unity. A lazily created singleton registers and unregisters
 * the device, sends upstream test messages, and forwards incoming notification JSON to the Unity
 * object "GoogleCloudMessagingManager" through fxSupport.UnitySendMessage. Network work runs in
 * AsyncTask subclasses that are started on the UI thread: they block in doInBackground and report
 * back to Unity from onPostExecute. The registration id and sender id are kept in private
 * SharedPreferences, so a later register call answers from that cache without contacting GCM.
 * Static lifecycle hooks track foreground state, which decides whether a notification reaches
 * Unity, and onNewIntent keeps the latest intent for checkForNotifications.
 */
package gl.fx.unity_android_library;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class fxGoogleCloudMessaging
{
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_GCM_SENDER_ID = "sender_id";
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Static so the lifecycle hooks can set it before any instance exists; receivedNotification
     * reads it.
     */
    private static boolean _isAppInForeground;
    private static fxGoogleCloudMessaging _instance;
    private GoogleCloudMessaging _gcmInstance;
    private SharedPreferences _prefs;
    private String _registrationId;
    private String _gcmSenderId;
    /**
     * When set, checkForNotifications reads this intent's extras instead of the activity's launch
     * intent.
     */
    private Intent _lastIntent;
    /**
     * Source of upstream message ids; incrementAndGet makes the first id "1", then "2", and so on,
     * unique for this process.
     */
    private AtomicInteger _messageIdMaker = new AtomicInteger();

    public static fxGoogleCloudMessaging instance()
    {
        // On first creation _lastIntent is still null, so this check reads the activity's launch
        // intent and delivers a notification that started the app.
        if( _instance == null )
        {
            _instance = new fxGoogleCloudMessaging();

            if( fxSupport.instance().isActivityAlive() )
                _instance.checkForNotifications();
        }

        return _instance;
    }


    /**
     * onStart and onResume mark the app as foreground, while onStop and onPause clear the flag.
     */
    public static void onStart()
    {
        _isAppInForeground = true;
    }


    public static void onResume()
    {
        _isAppInForeground = true;
    }


    public static void onStop()
    {
        _isAppInForeground = false;
    }


    public static void onPause()
    {
        _isAppInForeground = false;
    }
    
    public static void onNewIntent( Intent data )
    {
        Log.i( "Unity", "got new intent: " + data );
        // instance() runs before the assignment, so on first use the launch intent is checked
        // first; the new intent is only read on a later checkForNotifications call.
        instance()._lastIntent = data;
    }


    private GoogleCloudMessaging gcmInstance()
    {
        if( _gcmInstance == null )
        {
            // Created once with the current activity as context and reused by every task.
            _gcmInstance = GoogleCloudMessaging.getInstance( fxSupport.instance().getActivity() );
        }

        return _gcmInstance;
    }


    private SharedPreferences prefsInstance()
    {
        // The preferences file is named after the class's simple name, "fxGoogleCloudMessaging";
        // the activity must exist on the first call because getSharedPreferences is called on it.
        if( _prefs == null )
            _prefs = fxSupport.instance().getActivity().getSharedPreferences( fxGoogleCloudMessaging.class.getSimpleName(),
                                                                               Context.MODE_PRIVATE );

        return _prefs;
    }


    /**
     * Returns true when the JSON was sent to Unity and false otherwise; on false the data is not
     * kept anywhere.
     */
    public boolean receivedNotification( String jsonData )
    {
        // only forward to Unity while the activity is alive and in the foreground
        if( fxSupport.instance().isActivityAlive() && _isAppInForeground )
        {
            Log.i( "Unity", "app IS in the foreground. sending notification to Unity" );
            fxSupport.instance().UnitySendMessage( "GoogleCloudMessagingManager", "notificationReceived", jsonData );
            return true;
        }

        return false;
    }


    public void checkForNotifications()
    {
        Bundle extras;
        if( _lastIntent != null )
            extras = _lastIntent.getExtras();
        else
            extras = fxSupport.instance().getActivity().getIntent().getExtras();
            
        if( extras != null )
        {
            // Only the string under "notificationData" is forwarded; the boolean result is
            // ignored, so data found while in the background is not delivered.
            if( extras.containsKey( "notificationData" ) )
                receivedNotification( extras.getString( "notificationData" ) );
        }
    }


    public void register( final String senderId )
    {
        // Stored in a field because the registration task reads it from the background thread.
        _gcmSenderId = senderId;
        _registrationId = prefsInstance().getString( PROPERTY_REG_ID, null );

        // A cached id short-circuits registration: it is reported as success whatever senderId is
        // passed now.
        if( _registrationId != null )
        {
            fxSupport.instance().UnitySendMessage( "GoogleCloudMessagingManager", "registrationSucceeded", _registrationId );
        }
        else
        {
            // The task is started from the UI thread, so its onPostExecute runs there.
            fxSupport.instance().runSafelyOnUiThread( new Runnable()
            {
                public void run()
                {
                    new CloudRegistrationTask().execute();
                }
            } );
        }
    }


    public void unRegister()
    {
        _registrationId = prefsInstance().getString( PROPERTY_REG_ID, null );

        // Failure is reported at once with a fixed message when no id was saved by an earlier
        // registration.
        if( _registrationId == null )
        {
            fxSupport.instance().UnitySendMessage( "GoogleCloudMessagingManager", "unregistrationFailed",
                                                   "Device was not registered so it cannot be unregistered." );
        }
        else
        {
            fxSupport.instance().runSafelyOnUiThread( new Runnable()
            {
                public void run()
                {
                    new CloudUnregistrationTask().execute();
                }
            } );
        }
    }


    public void sendTestMessage( final String message )
    {
        // No registration check here; the task itself aborts when no sender id is stored.
        fxSupport.instance().runSafelyOnUiThread( new Runnable()
        {
            public void run()
            {
                new CloudSendMessageTask().execute( message );
            }
        } );
    }


    public void cancelAll()
    {
        fxSupport.instance().runSafelyOnUiThread( new Runnable()
        {
            public void run()
            {
                NotificationManager notificationManager = (NotificationManager) fxSupport.instance().getActivity()
                                                                                        .getSystemService( Context
                                                                                                                   .NOTIFICATION_SERVICE );
                // Cancels every notification this app has shown, whether or not it came from GCM.
                notificationManager.cancelAll();
            }
        } );
    }


    /**
     * doInBackground returns null on success or the exception message on failure, and
     * onPostExecute picks the Unity event from that value.
     */
    private class CloudRegistrationTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground( Void... params )
        {
            String returnMessage = null;

            try
            {
                // Blocking network call; the id goes into the field that onPostExecute reports.
                _registrationId = gcmInstance().register( _gcmSenderId );

                // the sender id is stored too, the test message task reads it back
                SharedPreferences.Editor editor = prefsInstance().edit();
                editor.putString( PROPERTY_REG_ID, _registrationId );
                editor.putString( PROPERTY_GCM_SENDER_ID, _gcmSenderId );
                // commit writes synchronously, which is acceptable here because this runs off the
                // UI thread.
                editor.commit();
            }
            catch( Exception ex )
            {
                returnMessage = ex.getMessage();
            }

            return returnMessage;
        }


        @Override
        protected void onPostExecute( String returnMessage )
        {
            if( returnMessage == null )
            {
                fxSupport.instance().UnitySendMessage( "GoogleCloudMessagingManager", "registrationSucceeded", _registrationId );
            }
            else
            {
                fxSupport.instance().UnitySendMessage( "GoogleCloudMessagingManager", "registrationFailed", returnMessage );
            }
        }
    }


    private class CloudUnregistrationTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground( Void... params )
        {
            String returnMessage = null;

            try
            {
                // Preferences are cleared only after unregister returns; if it throws, the stored
                // ids stay and a failure is reported.
                gcmInstance().unregister();
                SharedPreferences.Editor editor = prefsInstance().edit();
                editor.remove( PROPERTY_REG_ID );
                editor.remove( PROPERTY_GCM_SENDER_ID );
                editor.commit();

                _registrationId = null;
            }
            catch( Exception ex )
            {
                returnMessage = ex.getMessage();
            }

            return returnMessage;
        }


        @Override
        protected void onPostExecute( String returnMessage )
        {
            if( returnMessage == null )
                fxSupport.instance().UnitySendMessage( "GoogleCloudMessagingManager", "unregistrationSucceeded", "" );
            else
                fxSupport.instance().UnitySendMessage( "GoogleCloudMessagingManager", "unregistrationFailed", returnMessage );
        }
    }


    private class CloudSendMessageTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground( String... params )
        {
            // Holds "1" on success or the exception message on failure; the method returns null
            // when the device is not registered.
            String didSendIfThisIsOne;
            // Read from preferences rather than _gcmSenderId, so it works after a restart as long
            // as an earlier registration succeeded.
            String gcmSenderId = prefsInstance().getString( PROPERTY_GCM_SENDER_ID, null );
            if( gcmSenderId == null )
            {
                Log.i( "Unity", "gcmSenderId is null which means that you have not yet registered. Aborting to avoid error." );
                return null;
            }

            try
            {
                Bundle bundle = new Bundle();
                bundle.putString( "title", "Test Message Title" );
                bundle.putString( "subtitle", "Test Message Subtitle" );
                bundle.putString( "tickerText", "Ticker Text Test String" );
                // params[0] is the caller's message text, sent under the "message" key beside
                // fixed test fields.
                bundle.putString( EXTRA_MESSAGE, params[0] );

                String messageId = Integer.toString( _messageIdMaker.incrementAndGet() );
                Log.i( "Unity", "sending test to: " + gcmSenderId + "@gcm.googleapis.com with data: " + bundle.toString() );
                gcmInstance().send( gcmSenderId + "@gcm.googleapis.com", messageId, bundle );
                didSendIfThisIsOne = "1";
            }
            catch( Exception ex )
            {
                didSendIfThisIsOne = ex.getMessage();
            }

            return didSendIfThisIsOne;
        }


        @Override
        protected void onPostExecute( String didSendIfThisIsOne )
        {
            // Objects.equals copes with the null returned on the unregistered path, which is
            // logged as a failure with error "null".
            if( Objects.equals( didSendIfThisIsOne, "1" ) )
                Log.i( "PushPlugin", "Message successfully sent" );
            else
                Log.i( "PushPlugin", "Message failed to send with error: " + didSendIfThisIsOne );
        }
    }
}
