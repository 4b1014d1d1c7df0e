/*
 * Turns an incoming push broadcast into a system notification. onReceive reads the "alert" text
 * and calls buildNotification unless both running flags in Constants are set. buildNotification
 * builds an auto-cancelling notification whose tap opens LauncherActivity. It forwards the message
 * and at most one deep-link extra taken from the push.
 */
package com.talrimex.playboynow.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.launcher.LauncherActivity;
import com.talrimex.playboynow.util.Constants;

public class PlayboyNowReceiver extends BroadcastReceiver 
{
	private NotificationManager mNotificationManager;
	
	@Override
    public void onReceive(Context context, Intent receivedIntent) 
	{
        // Extras from push notification
        Bundle extras = receivedIntent.getExtras();
        
        // Pushes without an "alert" string produce nothing at all.
        String msg = extras.getString("alert");
        if (msg != null)
        {
        	// The two branches together build the notification unless both flags are true. For
        	// example, IS_ACTIVITY_RUNNING true with IS_MAIN_ACTIVITY_RUNNING false still
        	// notifies.
        	if (!Constants.IS_ACTIVITY_RUNNING)
        		buildNotification(context, extras, msg);
        	else if (!Constants.IS_MAIN_ACTIVITY_RUNNING)
        		buildNotification(context, extras, msg);
        }
	}
	
	public void buildNotification(Context context, Bundle extras, String mp_message)
	{
		boolean shouldBuild = true;
		
		context.getSharedPreferences("Playboy NOW", Context.MODE_PRIVATE);
		// Set up Notification
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(R.drawable.notification_icon)
		        .setContentTitle("Playboy NOW")
		        .setStyle(new NotificationCompat.BigTextStyle().bigText(mp_message))
		        .setContentText(mp_message)
		        .setAutoCancel(true);
		
		// Pending Intent Data
		Intent resultIntent = new Intent(context, LauncherActivity.class);
		
        // Only the first non-empty key in the order url, the_daily, section, series is forwarded.
        // A missing key reads as "" and is skipped. For example, a push with both url and section
        // passes only url. A series value "abc" is sent as "series/abc".
        if (!extras.getString("url", "").equalsIgnoreCase(""))
        	resultIntent.putExtra("url", extras.getString("url"));
        else if (!extras.getString("the_daily", "").equalsIgnoreCase(""))
        	resultIntent.putExtra("the_daily", extras.getString("the_daily"));
        else if (!extras.getString("section", "").equalsIgnoreCase(""))
        	resultIntent.putExtra("section", extras.getString("section"));
        else if (!extras.getString("series", "").equalsIgnoreCase(""))
        	resultIntent.putExtra("series", "series/" + extras.getString("series"));
        
        // The message text is attached whichever deep-link key was chosen.
        resultIntent.putExtra("BUNDLE_PUSH_MESSAGE", mp_message);
 		
		// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for the same
		// activity, so a tap always carries this push's extras.
		PendingIntent resultPendingIntent = 
			    PendingIntent.getActivity(
			    context,
			    0,
			    resultIntent,
			    PendingIntent.FLAG_CANCEL_CURRENT
			);
		
		mBuilder.setContentIntent(resultPendingIntent);
		
		// Notify
		if (shouldBuild)
		{
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting under a fixed id replaces the previous notification instead of stacking a
			// new one.
			mNotificationManager.notify(1337411, mBuilder.build());
		}
	}
}
