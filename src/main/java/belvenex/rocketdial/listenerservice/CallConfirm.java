package belvenex.rocketdial.listenerservice;

import android.app.Activity;

public class CallConfirm extends Activity { public static boolean alreadyConfirmed = false; public static boolean fromCallerId = false; }
