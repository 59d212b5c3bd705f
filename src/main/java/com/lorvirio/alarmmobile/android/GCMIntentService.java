/*
 * Handles Google Cloud Messaging callbacks for the app. Registration, unregistration and errors
 * are rebroadcast to the app as one GCM_REGISTRATION intent, and listeners tell them apart by
 * which extra it carries. A push message that carries Body, Subject and Date becomes a status-bar
 * notification. Its numeric extras are parsed with fallbacks. Customer permissions and the
 * actionable and event types decide which screen a tap opens and which buttons appear, and those
 * buttons go to ActionableNotificationService or LoginActivity. Session sound preferences decide
 * vibration and sound, and each new notification replaces all earlier ones under id 1.
 */
package com.lorvirio.alarmmobile.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.lorvirio.alarmmobile.android.activity.LoginActivity;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.Date;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService
{
	private static final Logger log = Logger.getLogger(GCMIntentService.class.getCanonicalName());

	public GCMIntentService()
	{
		super(AlarmMobileSettings.GCM_SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String regId)
	{
		log.fine("Device registered; regId: " + regId);

		AlarmMobile appInstance = (AlarmMobile) getApplication();
		// The three outcomes share this action and differ only by extra: registration_id here,
		// unregistered in onUnregistered and error in onError.
		Intent intent = new Intent("com.lorvirio.alarmmobile.android.GCM_REGISTRATION");
		intent.putExtra("registration_id", regId);
		appInstance.sendBroadcast(intent);
	}

	@Override
	protected void onUnregistered(Context context, String regId)
	{
		log.fine("Device unregistered; regId: " + regId);

		AlarmMobile appInstance = (AlarmMobile) getApplication();
		Intent intent = new Intent("com.lorvirio.alarmmobile.android.GCM_REGISTRATION");
		intent.putExtra("unregistered", "unregistered");
		appInstance.sendBroadcast(intent);
	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		log.fine("Message received");

		// Body, Subject and Date are all required, and a message missing any of them is dropped
		// without a notification.
		if ((intent.getStringExtra("Body") != null)
			&& (intent.getStringExtra("Subject") != null)
			&& (intent.getStringExtra("Date") != null))
		{

			AlarmMobile applicationInstance = (AlarmMobile) context.getApplicationContext();
			String body = intent.getStringExtra("Body");
			String subject = intent.getStringExtra("Subject");
			String dateString = intent.getStringExtra("Date");
			String sound = intent.getStringExtra("Sound");
			String eventTypeStr = intent.getStringExtra("EventTypeId");
			String correlatedIdStr = intent.getStringExtra("CorrelatedId");
			String customerIdStr = intent.getStringExtra("CustomerId");
			String priorityStr = intent.getStringExtra("Priority");
			String deviceTypeStr = intent.getStringExtra("DeviceType");
			String deviceIdStr = intent.getStringExtra("DeviceId");
			String actionableNotificationTypeStr = intent.getStringExtra("ActionableNotificationType");

			// Each optional extra is parsed on its own. A null or non-numeric value throws
			// NumberFormatException, which is swallowed so the default stays: -1 for event type,
			// customer, device type, device and sound, and 0 for correlated id, priority and
			// actionable type.
			int eventTypeId = -1;
			try
			{
				eventTypeId = Integer.parseInt(eventTypeStr);
			}
			catch (Exception e)
			{
			}

			long correlatedId = 0;
			try
			{
				correlatedId = Long.parseLong(correlatedIdStr);
			}
			catch (Exception e)
			{
			}

			int customerId = -1;
			try
			{
				customerId = Integer.parseInt(customerIdStr);
			}
			catch (Exception e)
			{
			}

			int priority = 0;
			try
			{
				priority = Integer.parseInt(priorityStr);
			}
			catch (Exception e)
			{
			}

			int deviceType = -1;
			try
			{
				deviceType = Integer.parseInt(deviceTypeStr);
			}
			catch (Exception e)
			{
			}

			int deviceId = -1;
			try
			{
				deviceId = Integer.parseInt(deviceIdStr);
			}
			catch (Exception e)
			{
			}

			int actionableNotificationType = 0;
			try
			{
				actionableNotificationType = Integer.parseInt(actionableNotificationTypeStr);
			}
			catch (Exception e)
			{
			}
			
			int soundType = -1;
			try
			{
				soundType = Integer.parseInt(sound);
			}
			catch (Exception e)
			{
			}

			// compute a relatively unique id for this notification
			int requestID = (int) System.currentTimeMillis();

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The action is the request id, so each notification's Intent differs under
			// Intent.filterEquals, which ignores extras. Without it, FLAG_CANCEL_CURRENT below
			// would match and cancel the PendingIntent of an earlier notification. The cast keeps
			// only the low 32 bits of the clock.
			Intent notificationIntent = new Intent(context, LoginActivity.class)
				.setAction(String.valueOf(requestID)).putExtra("CUSTOMER_ID", customerId);

			// The four service intents differ by action, so their PendingIntents stay distinct
			// even though all use requestID. Their command type/value pairs are arm away 1/1, arm
			// stay 1/0, lock 2/2 and close garage 3/2. EXTRA_NOTIFICATION_ID 1 matches the id
			// passed to notify at the end.
			Intent armAwayIntent = new Intent(context, ActionableNotificationService.class)
				.setAction("ACTION_ARM_AWAY")
				.putExtra("EXTRA_COMMAND_TYPE", 1)
				.putExtra("EXTRA_COMMAND_VALUE", 1)
				.putExtra("EXTRA_CUSTOMER_ID", customerId)
				.putExtra("EXTRA_DEVICE_ID", deviceId)
				.putExtra("EXTRA_SOUND_TYPE", soundType)
				.putExtra("EXTRA_NOTIFICATION_ID", 1);

			Intent armStayIntent = new Intent(context, ActionableNotificationService.class)
			.setAction("ACTION_ARM_STAY")
			.putExtra("EXTRA_COMMAND_TYPE", 1)
			.putExtra("EXTRA_COMMAND_VALUE", 0)
			.putExtra("EXTRA_CUSTOMER_ID", customerId)
			.putExtra("EXTRA_DEVICE_ID", deviceId)
			.putExtra("EXTRA_SOUND_TYPE", soundType)
			.putExtra("EXTRA_NOTIFICATION_ID", 1);

			Intent lockIntent = new Intent(context, ActionableNotificationService.class)
				.setAction("ACTION_LOCK")
				.putExtra("EXTRA_COMMAND_TYPE", 2)
				.putExtra("EXTRA_COMMAND_VALUE", 2)
				.putExtra("EXTRA_CUSTOMER_ID", customerId)
				.putExtra("EXTRA_DEVICE_ID", deviceId)
				.putExtra("EXTRA_SOUND_TYPE", soundType)
				.putExtra("EXTRA_NOTIFICATION_ID", 1);

			Intent closeGarageIntent = new Intent(context, ActionableNotificationService.class)
				.setAction("ACTION_CLOSE_GARAGE")
				.putExtra("EXTRA_COMMAND_TYPE", 3)
				.putExtra("EXTRA_COMMAND_VALUE", 2)
				.putExtra("EXTRA_CUSTOMER_ID", customerId)
				.putExtra("EXTRA_DEVICE_ID", deviceId)
				.putExtra("EXTRA_SOUND_TYPE", soundType)
				.putExtra("EXTRA_NOTIFICATION_ID", 1);

			// Opens LoginActivity with ACTIVITY_TO_LAUNCH 9, plus the whole push message
			// re-encoded as JSON, which is added below.
			Intent moreOptionsIntent = new Intent(context, LoginActivity.class)
			.setAction("ACTION_MORE_OPTIONS")
			.putExtra("ACTIVITY_TO_LAUNCH", 9);

			JSONObject obj = new JSONObject();
			JSONObject data = new JSONObject();
			// Every extra is copied as a string. For example, extras collapse_key=k and Body=Hi
			// give {"collapse_key":"k","data":{"Body":"Hi"}}. A put that fails is printed and its
			// key is skipped.
			for(String key : intent.getExtras().keySet()) {
				Object value = intent.getExtras().get(key);
				try {
					// collapse_key goes at the top level of the payload, every other extra goes under "data"
					if(key.equals("collapse_key")){
						obj.put(key, value.toString());
					}else {
						data.put(key, value.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			try {
				obj.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String payload = obj.toString();
			moreOptionsIntent.putExtra("JSON_PAYLOAD", payload);
			
			boolean hasActions = false;
			boolean hasOptions = false;
			
			AlarmMobile application = (AlarmMobile) getApplication();
			
			// With access to the customer, actionableNotificationType picks the screen and whether
			// buttons can appear; without access, the else branch below does the routing.
			if (application.getCustomerPermissionsPreferencesAdapter().hasAccessToCustomer(customerId))
			{
				//Set intent action on the correct activity
				switch(actionableNotificationType){
	
					// Types 5, 6 and 7 set hasOptions and fall through into 1, 2 and 3, so they
					// route the same way but also get More options. Each pair checks one
					// permission and one device type: 1 uses permission 17 and type 21 (screen 7),
					// 2 uses 32 and 36 (screen 6), and 3 uses 5 and 18 (screen 2). Without the
					// permission the screen is 1.
					case 5:
						hasOptions = true;
					case 1:
						if (application.getCustomerPermissionsPreferencesAdapter().accountHasPermission(customerId, 17))
						{
							// hasActions also needs a parsed device id, because -1 means DeviceId
							// was missing or not numeric.
							if ((deviceId != -1) && (deviceType == 21))
							{
								hasActions = true;
							}
							notificationIntent.putExtra("ACTIVITY_TO_LAUNCH", 7);
						}else{
							notificationIntent.putExtra("ACTIVITY_TO_LAUNCH", 1);
						}
						break;
					case 6:
						hasOptions = true;
					case 2:
						if (application.getCustomerPermissionsPreferencesAdapter().accountHasPermission(customerId, 32))
						{
							if ((deviceId != -1) && (deviceType == 36))
							{
								hasActions = true;
							}
							notificationIntent.putExtra("ACTIVITY_TO_LAUNCH", 6);
						}else{
							notificationIntent.putExtra("ACTIVITY_TO_LAUNCH", 1);
						}
						break;
					case 7:
						hasOptions = true;
					case 3:
						if (application.getCustomerPermissionsPreferencesAdapter().accountHasPermission(customerId, 5))
						{
							if ((deviceId != -1) && (deviceType == 18)) {
								hasActions = true;
							}
							notificationIntent.putExtra("ACTIVITY_TO_LAUNCH", 2);
						}else{
							notificationIntent.putExtra("ACTIVITY_TO_LAUNCH", 1);
						}
						break;
					// Type 4 only adds More options and sets no ACTIVITY_TO_LAUNCH on the tap
					// intent.
					case 4:
						hasOptions = true;
						break;
					default:
						// Any other actionable type, including the default 0, routes by event type
						// with the same mapping as the no-access branch. Event 5 goes to screen 5,
						// 71 and 76 to 3 with the correlated id, 74 to 2, 99 to 4, 101 to 6 or 7
						// by device type, and anything else to 1.
						switch (eventTypeId)
						{
							case 5:
								{
									notificationIntent.putExtra("ACTIVITY_TO_LAUNCH", 5);
									break;
								}
							case 71:
							case 76:
								{
									notificationIntent.putExtra("ACTIVITY_TO_LAUNCH", 3);
									notificationIntent.putExtra("CORRELATED_ID", correlatedId);
									break;
								}
							case 74:
								{
									notificationIntent.putExtra("ACTIVITY_TO_LAUNCH", 2);
									break;
								}
							case 99:
								{
									notificationIntent.putExtra("ACTIVITY_TO_LAUNCH", 4);
									// SENSOR_NAME is the subject up to its first colon, so "Front
									// Door: motion" gives "Front Door".
									notificationIntent.putExtra("SENSOR_NAME", subject.substring(0, subject.indexOf(":")));
									notificationIntent.putExtra("DATE", StringUtils
											.getImageSensorDetailDateFormatted(context, StringUtils.parseGmtXmlDate(dateString).getTime()));
									notificationIntent.putExtra("CORRELATED_ID", correlatedId);
									break;
								}
							case 101:
								{
									// Device type 36 opens screen 6 and type 21 opens screen 7,
									// the same pairing the actionable cases use.
									if(deviceType == 36)
									{
										notificationIntent.putExtra("ACTIVITY_TO_LAUNCH", 6);
									}
									else if(deviceType == 21)
									{
										notificationIntent.putExtra("ACTIVITY_TO_LAUNCH", 7);
									}
									else
										notificationIntent.putExtra("ACTIVITY_TO_LAUNCH", 1);
									break;
								}
							default:
								notificationIntent.putExtra("ACTIVITY_TO_LAUNCH", 1);
						}
						break;
				}
		
			}else {
				// A stored seamless login token sends the tap to screen 8 for the default
				// customer. The CUSTOMER_ID put earlier is replaced, because putExtra overwrites
				// the same key.
				if (application.getSessionInfoAdapter() != null
					&& application.getSessionInfoAdapter().getSeamlessLoginToken() != null )
				{
					customerId = application.getCustomerPermissionsPreferencesAdapter().loadDefaultCustomerId();
					notificationIntent.putExtra("CUSTOMER_ID", customerId);
					notificationIntent.putExtra("ACTIVITY_TO_LAUNCH", 8);
				} else{
					//Set intent action on the correct activity
					switch (eventTypeId)
					{
						case 5:
						{
							notificationIntent.putExtra("ACTIVITY_TO_LAUNCH", 5);
							break;
						}
						case 71:
						case 76:
						{
							notificationIntent.putExtra("ACTIVITY_TO_LAUNCH", 3);
							notificationIntent.putExtra("CORRELATED_ID", correlatedId);
							break;
						}
						case 74:
						{
							notificationIntent.putExtra("ACTIVITY_TO_LAUNCH", 2);
							break;
						}
						case 99:
						{
							notificationIntent.putExtra("ACTIVITY_TO_LAUNCH", 4);
							notificationIntent.putExtra("SENSOR_NAME", subject.substring(0, subject.indexOf(":")));
							notificationIntent.putExtra("DATE", StringUtils
									.getImageSensorDetailDateFormatted(context, StringUtils.parseGmtXmlDate(dateString).getTime()));
							notificationIntent.putExtra("CORRELATED_ID", correlatedId);
							break;
						}
						case 101:
						{
							if(deviceType == 36)
							{
								notificationIntent.putExtra("ACTIVITY_TO_LAUNCH", 6);
							}
							else if(deviceType == 21)
							{
								notificationIntent.putExtra("ACTIVITY_TO_LAUNCH", 7);
							}
							else
								notificationIntent.putExtra("ACTIVITY_TO_LAUNCH", 1);
							break;
						}
						default:
							notificationIntent.putExtra("ACTIVITY_TO_LAUNCH", 1);
					}
				}
			}

			// The Date string is parsed again here for the notification timestamp.
			Date date = StringUtils.parseGmtXmlDate(dateString);
			PendingIntent contentIntent = PendingIntent.getActivity(context, requestID, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			// The background bitmap only appears on wearables, through the WearableExtender.
			Bitmap bg = BitmapFactory.decodeResource(context.getResources(), com.lorvirio.alarmmobile.android.vivint.R.drawable.android_wear_bg_image);

			NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender().setBackground(bg);

			// Priority falls back to 0, which is NotificationCompat.PRIORITY_DEFAULT, when the
			// Priority extra was missing or unparsable.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
					.setStyle(new NotificationCompat.BigTextStyle().bigText(body).setBigContentTitle(subject))
					.setContentTitle(subject)
					.setContentText(body)
					.setContentIntent(contentIntent)
					.setTicker(subject)
					.setPriority(priority)
					.setColor(((AlarmMobile)getApplication())
					.getBrandingColor())
					.setSmallIcon(com.lorvirio.alarmmobile.android.vivint.R.drawable.icon_notification)
					.extend(wearableExtender)
					.setWhen(date.getTime());

			if (hasActions)
			{
				// Buttons need both hasActions and a matching event type. For example, actionable
				// type 3 with permission 5, device 12 of type 18 and event 74 shows Arm Stay and
				// Arm Away. The same message with actionable type 7 sets hasOptions, so the arm
				// buttons are skipped and only More options appears.
				if(eventTypeId == 74 && !hasOptions)
				{
					PendingIntent piArm = PendingIntent.getService(context, requestID, armAwayIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					PendingIntent piStayArm = PendingIntent.getService(context, requestID, armStayIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					builder
							.addAction(com.lorvirio.alarmmobile.android.vivint.R.drawable.notification_action_arming_icon, getString(com.lorvirio.alarmmobile.android.vivint.R.string.arming_button_arm_stay), piStayArm)
							.addAction(com.lorvirio.alarmmobile.android.vivint.R.drawable.notification_action_arming_icon, getString(com.lorvirio.alarmmobile.android.vivint.R.string.arming_button_arm_away), piArm);
				}
				else if(eventTypeId == 101)
				{
					// Device type 36 gets Close and type 21 gets Lock; any other type adds no
					// button.
					if(deviceType == 36)
					{
						PendingIntent piCloseGarage = PendingIntent.getService(context, requestID, closeGarageIntent, PendingIntent.FLAG_CANCEL_CURRENT);
						builder.addAction(com.lorvirio.alarmmobile.android.vivint.R.drawable.notification_action_garage_icon, getString(com.lorvirio.alarmmobile.android.vivint.R.string.close), piCloseGarage);
					}
					else if(deviceType == 21)
					{
						PendingIntent piLock = PendingIntent.getService(context, requestID, lockIntent, PendingIntent.FLAG_CANCEL_CURRENT);
						builder.addAction(com.lorvirio.alarmmobile.android.vivint.R.drawable.notification_action_lock_icon, getString(com.lorvirio.alarmmobile.android.vivint.R.string.lock), piLock);
					}
				}
			}

			if(hasOptions)
			{
				// More options shares requestID and LoginActivity with the tap intent but has a
				// different action, so neither PendingIntent cancels the other.
				PendingIntent piMoreOptions = PendingIntent.getActivity(context, requestID, moreOptionsIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				builder.addAction(com.lorvirio.alarmmobile.android.vivint.R.drawable.ic_more_vert_white_24dp, getString(com.lorvirio.alarmmobile.android.vivint.R.string.more_options), piMoreOptions);
			}

			Notification notification = builder.build();

			// Tapping the notification dismisses it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			//Turn on the sound
			int tempSoundOption = 0;
			String tempSoundUri = null;
			// Sound values 1, 2 and 0 read the alarm, silent alarm and non-alarm preferences. Any
			// other value, including -1 from a missing Sound extra, keeps option 0 with no URI,
			// which below means vibration plus the default sound.
			switch(soundType){
				case 1: 
				{
					tempSoundOption = applicationInstance.getSessionInfoAdapter().getAlarmSoundOption();
					tempSoundUri = applicationInstance.getSessionInfoAdapter().getAlarmSoundUri();
					break;
				}
				case 2: 
				{
					tempSoundOption = applicationInstance.getSessionInfoAdapter().getSilentAlarmSoundOption();
					tempSoundUri = applicationInstance.getSessionInfoAdapter().getSilentAlarmSoundUri();
					break;
				}
				case 0:
				{
					tempSoundOption = applicationInstance.getSessionInfoAdapter().getNonAlarmSoundOption();
					tempSoundUri = applicationInstance.getSessionInfoAdapter().getNonAlarmSoundUri();
					break;
				}
			}
			// Option 1 only vibrates. Options 0 and 3 vibrate and play the stored URI, or the
			// system default sound when no URI is stored. Any other option adds neither.
			switch(tempSoundOption){
				case 1:
				{
					notification.defaults |= Notification.DEFAULT_VIBRATE;
					break;
				}
				case 0:
				case 3:
				{
					notification.defaults |= Notification.DEFAULT_VIBRATE;
					if(tempSoundUri == null){
						notification.defaults |= Notification.DEFAULT_SOUND;
					} else {
						notification.sound = Uri.parse(tempSoundUri);
					}
					break;
				}	
			}
			
			// Clearing first and always posting under id 1 keeps only the newest notification from
			// this app on screen.
			notificationManager.cancelAll();
			notificationManager.notify(1, notification);
		}
	}

	@Override
	protected void onError(Context context, String errorId)
	{
		log.warning("Error in GCM intent service: " + errorId);

		AlarmMobile appInstance = (AlarmMobile) getApplication();
		Intent intent = new Intent("com.lorvirio.alarmmobile.android.GCM_REGISTRATION");
		intent.putExtra("error", errorId);
		appInstance.sendBroadcast(intent);
	}
}
