package gl.fx.unity_android_library;

/**
 * Sets up Amazon Device Messaging and passes an existing registration id to Unity.
 */
public class fxAmazonSupport {
	
	// Declare member variable for the ADM instance
	static com.amazon.device.messaging.ADM adm_instance = null;
	
	// Make sure ADM is available.  If it's devide is not available,
    // ADM will throw a runtime error.
    public static void initializeADM() {
    	
    	// Check that ADM has not already been initialized
        if (adm_instance != null) {
            android.util.Log.d("Unity",
                    "ADM already initialized. Doing nothing.");
        }

        // Check whether the ADM class is available
        boolean ADMAvailable = false;

        // ADM is only constructed after its class resolves, so devices without the ADM library
        // just log an error.
        try {
            // Try and get the ADM class
            Class.forName("com.amazon.device.messaging.ADM");

            // Set ADMAvailable to true if this was successful
            ADMAvailable = true;
        } catch (ClassNotFoundException e) {
            // Log information if we were unable to get ADM
            android.util.Log.e("Unity", "ADM is not available!");
        }
    	
    	if (ADMAvailable) {
    		// Create a new instance of ADM
            adm_instance = new com.amazon.device.messaging.ADM(fxSupport.instance().getActivity());
        
            // Check if an ADM ID has already been registered
            if (adm_instance.getRegistrationId() == null) {
        	// Start registration of ADM
            	adm_instance.startRegister();
            }
            else {
            	// If we already have a registration ID, send message with the ID
        	sendAdmRegistrationID(adm_instance.getRegistrationId());
            }
    	}

    }
    
 // send the ADM registration ID up to the C# handler
    public static void sendAdmRegistrationID(String registrationId) {
	// The game object and method names must match the C# side exactly.
	fxSupport.instance().UnitySendMessage("AmazonHelper.Singleton",
                "__java_onAdmIDReceived", registrationId);
    }
    
}
