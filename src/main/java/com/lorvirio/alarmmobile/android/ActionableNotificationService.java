/*
 * Executes a command chosen from a notification action: the start intent's extras pick arming,
 * lock/unlock or garage open/close for one device, and the command request is queued on the
 * application's request processor. Each command request carries a listener that, on
 * notifyTokenValid, queues a status request whose listener checks whether the device reached the
 * desired state. The lock and garage checkers re-queue a list request from a background thread up
 * to 30 times, while the arming checker decides on a single polling response. Failures post a
 * notification through createPollingFailedNotification, a challenge-code login posts a two-factor
 * notification, and a finished check calls stopSelf on the service.
 */
package com.lorvirio.alarmmobile.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.SparseIntArray;

import com.lorvirio.alarmmobile.android.activity.LoginActivity;
import com.lorvirio.alarmmobile.android.businessobject.Converter;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.listener.GarageDoorsListPollingRequestListener;
import com.lorvirio.alarmmobile.android.webservice.listener.SlowListener;
import com.lorvirio.alarmmobile.android.webservice.request.GarageDoorsListRequest;
import com.lorvirio.alarmmobile.android.webservice.request.GetArmingStatesWithPollingRequest;
import com.lorvirio.alarmmobile.android.webservice.request.LockUnlockLocksRequest;
import com.lorvirio.alarmmobile.android.webservice.request.LocksListRequest;
import com.lorvirio.alarmmobile.android.webservice.request.OpenCloseGarageDoorsRequest;
import com.lorvirio.alarmmobile.android.webservice.request.SendMultipleArmingCommandsRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GarageDoorItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetArmingStatesWithPollingResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetGarageDoorsListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetLocksListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.LockItem;
import com.lorvirio.alarmmobile.android.webservice.response.LockUnlockLocksResponse;
import com.lorvirio.alarmmobile.android.webservice.response.OpenCloseGarageDoorsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SendMultipleArmingCommandsResponse;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class ActionableNotificationService extends Service
{
  /**
   * Written to only by the three cancel methods, at fine level.
   */
  private static Logger log = Logger.getLogger(ActionableNotificationService.class.getCanonicalName());

  /**
   * Binding yields no interface, so this service is driven only through start intents.
   */
  @Override
  public IBinder onBind(final Intent intent)
  {
    return null;
  }

  /**
   * Bundle.getInt returns 0 for a missing key, so an intent without EXTRA_COMMAND_TYPE reaches the
   * default branch of handleCommand and stops the service. START_STICKY lets the system recreate
   * the service after it is killed, and that restart delivers a null intent, which the outer else
   * stops right away.
   */
  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId)
  {
    if (intent != null)
    {
      // An intent with no extras at all carries no command, so the service stops instead of
      // running one.
      Bundle extras = intent.getExtras();
      if (extras != null)
      {
        handleCommand(extras.getInt("EXTRA_COMMAND_TYPE"),
                extras.getInt("EXTRA_COMMAND_VALUE"),
                extras.getInt("EXTRA_CUSTOMER_ID"),
                extras.getInt("EXTRA_DEVICE_ID"),
                extras.getInt("EXTRA_SOUND_TYPE"),
                extras.getInt("EXTRA_NOTIFICATION_ID"));
      }
      else
      {
        stopSelf();
      }
    }
    else
    {
      stopSelf();
    }

    return START_STICKY;
  }

  /**
   * Slow listeners are not tracked by this service.
   */
  public void registerSlowListener(AlarmMobile application, String listenerKey,
          SlowListener listener)
  {
  }

  /**
   * Wraps deviceId in a one-element id list, because each request type takes a list of ids. For
   * locks and garage doors commandValue is both the command sent and the state later waited for.
   * For example, type 2, device 5, value v builds LockUnlockLocksRequest(customerId, [5], v) with
   * a listener expecting state v. Arming instead converts the command into a desired state first.
   */
  private void handleCommand(int commandType, int commandValue,
          int customerId, int deviceId, int soundType, int notificationId)
  {
    AlarmMobile application = (AlarmMobile)getApplication();

    switch (commandType)
    {
      case 1:
        ArrayList<Integer> partitions = new ArrayList<Integer>();
        partitions.add(deviceId);
        SendMultipleArmingCommandsRequest sendMultipleArmingRequest = new
                SendMultipleArmingCommandsRequest(
                        customerId,
                        partitions,
                        commandValue
                );

        // The arming command value is not itself a state, so Converter maps it to the state the
        // verification request will wait for.
        int desiredState = Converter.desiredArmingStateFromArmingCommandType(
                commandValue);

        // The listener is attached before queueing so the response reaches it; it also keeps the
        // partition list for the follow-up status request.
        sendMultipleArmingRequest.setListener(new SendMultipleArmingCommandsRequestListener(application,
                sendMultipleArmingRequest, desiredState, customerId, partitions, soundType));
        application.getRequestProcessor().queueRequest(sendMultipleArmingRequest);
        break;
      case 2:
        ArrayList<Integer> lockIds = new ArrayList<Integer>();
        lockIds.add(deviceId);
        LockUnlockLocksRequest lockUnlockLocksRequest =
                new LockUnlockLocksRequest(customerId, lockIds, commandValue);
        lockUnlockLocksRequest.setListener(new SendLockCommandsRequestListener(application,
                lockUnlockLocksRequest, commandValue, customerId, lockIds, soundType));
        application.getRequestProcessor().queueRequest(lockUnlockLocksRequest);
        break;
      case 3:
        ArrayList<Integer> garageDoorIds = new ArrayList<Integer>();
        garageDoorIds.add(deviceId);
        OpenCloseGarageDoorsRequest openCloseGarageDoorsRequest =
                new OpenCloseGarageDoorsRequest(customerId, garageDoorIds, commandValue);
        openCloseGarageDoorsRequest.setListener(new SendGarageCommandsRequestListener(application,
                openCloseGarageDoorsRequest, commandValue, customerId,
                garageDoorIds, soundType));
        application.getRequestProcessor().queueRequest(openCloseGarageDoorsRequest);
        break;
      // Catches unknown command types, including 0 from a missing extra.
      default:
        stopSelf();
    }

    // Runs after every branch, including the default one, so all notifications this app has shown
    // are removed once a command is taken.
    NotificationManager notificationManagerServiceCall =
            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    notificationManagerServiceCall.cancelAll();
  }

  /**
   * Handles the arming command's response. A valid response starts verification through
   * GetArmingStatesWithPollingRequest; server and unexpected errors post the arming failure
   * notification with 2 as its ACTIVITY_TO_LAUNCH extra, and the other failure callbacks do
   * nothing.
   */
  private class SendMultipleArmingCommandsRequestListener extends
          BaseTokenRequestListener<SendMultipleArmingCommandsResponse>
  {
    private int desiredState;
    private int customerId;
    private ArrayList<Integer> partitions;
    private AlarmMobile applicationInstance;
    private int soundType;

    public SendMultipleArmingCommandsRequestListener(
            AlarmMobile applicationInstance, SendMultipleArmingCommandsRequest request,
            int expectedState, int customerId, ArrayList<Integer> partitions, int soundType)
    {
      super(applicationInstance, request);
      desiredState = expectedState;
      this.customerId = customerId;
      this.partitions = partitions;
      this.applicationInstance = applicationInstance;
      this.soundType = soundType;
    }

    @Override
    protected void notifyTokenValid(SendMultipleArmingCommandsResponse response)
    {
      // The desired state travels with the polling request, and the response reports the outcome
      // through getPollingSucceeded rather than through a list this code compares.
      GetArmingStatesWithPollingRequest pollingReq =
              new GetArmingStatesWithPollingRequest(customerId, partitions, desiredState);
      // The original state is assumed rather than fetched.
      ArrayList<Integer> originalStates = new ArrayList<Integer>();
      // The listener constructor reads one original state per partition index, so this list must
      // be as long as the partitions list; with the single partition built in handleCommand, one
      // entry is enough.
      originalStates.add(1);
      GetArmingStatesWithPollingRequestListener asListener = new
              GetArmingStatesWithPollingRequestListener(pollingReq, applicationInstance,
              customerId, partitions,
              originalStates, desiredState, soundType);
      pollingReq.setListener(asListener);
      // Registration comes before queueing, so the listener is registered before its response can
      // arrive.
      registerSlowListener(applicationInstance, GetArmingStatesWithPollingRequestListener.class.getCanonicalName(),
          asListener);
      applicationInstance.getRequestProcessor().queueRequest(pollingReq);
    }

    @Override
    protected void notifySessionExpired()
    {

    }

    @Override
    protected void notifyInsufficientPermissions()
    {

    }

    @Override
    protected void notifySeamlessLoginFailed()
    {

    }

    @Override
    protected void notifyServerError()
    {
      // A failed command send is reported with the same texts as a failed verification, since
      // either way the arming change was not confirmed.
      createPollingFailedNotification(applicationInstance, R.string.arming_command_not_verified,
              R.string.arming_polling_failed, soundType, customerId,
              2);
    }

    @Override
    protected void notifyVersionTooOld(String newVerDownLoadUrl)
    {

    }

    @Override
    protected void notifyUnexpectedError()
    {
      createPollingFailedNotification(applicationInstance, R.string.arming_command_not_verified,
              R.string.arming_polling_failed, soundType, customerId,
              2);
    }

    @Override
    protected void doRequestFinished()
    {

    }

    /**
     * A service has no screen on which to ask for a challenge code, so that case posts a
     * notification that opens LoginActivity and flags the two-factor step as in progress. Any
     * other outcome goes to the base handling with challengeCodeRequired passed as false.
     */
    @Override
    protected void postSeamlessLogin(
            boolean challengeCodeRequired, boolean showingTfaDialog, String errorMessage)
    {
      if (challengeCodeRequired)
      {
        createTfaRequiredNotification(applicationInstance);
        applicationInstance.setTfaInProgress(true);
      }
      else
      {
        super.postSeamlessLogin(false, showingTfaDialog, errorMessage);
      }
    }
  }

  /**
   * Verifies an arming change from one GetArmingStatesWithPollingResponse and also serves as a
   * SlowListener, exposing the partitions with their original and desired states. Unlike the lock
   * and garage checkers it never re-queues a request.
   */
  private class GetArmingStatesWithPollingRequestListener extends
          BaseTokenRequestListener<GetArmingStatesWithPollingResponse> implements SlowListener
  {
    private AlarmMobile application;
    private ArrayList<Integer> partitions;
    private SparseIntArray originalStates;
    private SparseIntArray desiredArmingStates;
    private int desiredArmingState;
    private int customerId;
    private int soundType;
    private boolean polling;
    private boolean canceled;

    /**
     * Precondition: originalStates has at least as many entries as partitions, or get(i) throws.
     * With partitions [4] and originalStates [1], the maps end up as 4→1 for original and
     * 4→desiredArmingState for desired.
     */
    public GetArmingStatesWithPollingRequestListener(
            GetArmingStatesWithPollingRequest request, AlarmMobile application,
            int customerId, ArrayList<Integer> partitions,
            ArrayList<Integer> originalStates, int desiredArmingState, int soundType)
    {
      super(application, request);
      this.application = application;
      // Copies into a fresh list so that later addId calls do not change the caller's list.
      this.partitions = new ArrayList<Integer>();
      this.originalStates = new SparseIntArray();
      this.desiredArmingStates = new SparseIntArray();
      this.desiredArmingState = desiredArmingState;
      this.customerId = customerId;
      this.soundType = soundType;
      polling = true;
      canceled = false;
      for (int i = 0; i < partitions.size(); i++)
      {
        int partition = partitions.get(i);
        this.partitions.add(partition);
        this.originalStates.put(partition, originalStates.get(i));
        this.desiredArmingStates.put(partition, desiredArmingState);
      }
    }

    @Override
    protected void notifyTokenValid(GetArmingStatesWithPollingResponse response)
    {
      // On success, polling turns false before the service stops. On failure the notification is
      // posted and the service stopped only if cancel has not been called; a failure after cancel
      // leaves the service running.
      if (response.getPollingSucceeded())
      {
        polling = false;
        doFinalRequestFinished();
      }
      else
      {
        if (!canceled)
        {
          createPollingFailedNotification(application,
                  R.string.arming_command_not_verified, R.string.arming_polling_failed, soundType,
                  customerId, 2);
          doFinalRequestFinished();
        }
      }
    }

    @Override
    protected void notifySessionExpired()
    {

    }

    @Override
    protected void notifyInsufficientPermissions()
    {

    }

    @Override
    protected void notifySeamlessLoginFailed()
    {

    }

    @Override
    protected void notifyServerError()
    {

    }

    @Override
    protected void notifyVersionTooOld(String newVerDownLoadUrl)
    {

    }

    @Override
    protected void notifyUnexpectedError()
    {

    }

    @Override
    protected void doRequestFinished()
    {

    }

    /**
     * Calls stopSelf whatever the canceled flag holds.
     */
    private void doFinalRequestFinished()
    {
      if (!canceled)
      {

      }
      stopSelf();
    }

    @Override
    public void handleNewFragment(AlarmFragment frag)
    {

    }

    /**
     * True from construction until a successful polling response arrives; failure and cancel do
     * not clear it.
     */
    @Override
    public boolean isPolling()
    {
      return polling;
    }

    /**
     * Only sets the flag that suppresses the failure notification; a request already queued still
     * completes and calls back.
     */
    @Override
    public void cancel()
    {
      canceled = true;
      log.fine("Arming SlowListener canceled");
    }

    /**
     * Returns the internal list itself, so changes a caller makes to it show up here.
     */
    @Override
    public ArrayList<Integer> getIds()
    {
      return partitions;
    }

    /**
     * SparseIntArray.get returns 0 for an id that was never added.
     */
    @Override
    public int getOriginalState(int armingId)
    {
      return originalStates.get(armingId);
    }

    @Override
    public int getDesiredState(int armingId)
    {
      return desiredArmingStates.get(armingId);
    }

    /**
     * A duplicate id is ignored, so the states first recorded for it are kept.
     */
    @Override
    public void addId(int armingId, int desiredArmingState, int originalState)
    {
      if (!partitions.contains(armingId))
      {
        partitions.add(armingId);
        originalStates.put(armingId, originalState);
        desiredArmingStates.put(armingId, desiredArmingState);
      }
    }
  }

  /**
   * Handles the lock command's response. A valid response queues a customer-wide LocksListRequest
   * whose listener checks the commanded locks; server and unexpected errors post the lock failure
   * notification with 7 as its ACTIVITY_TO_LAUNCH extra.
   */
  private class SendLockCommandsRequestListener extends
          BaseTokenRequestListener<LockUnlockLocksResponse>
  {
    private int desiredState;
    private int customerId;
    private ArrayList<Integer> lockIds;
    private AlarmMobile applicationInstance;
    private int soundType;

    public SendLockCommandsRequestListener(
            AlarmMobile applicationInstance, LockUnlockLocksRequest request,
            int expectedState, int customerId, ArrayList<Integer> lockIds, int soundType)
    {
      super(applicationInstance, request);
      desiredState = expectedState;
      this.customerId = customerId;
      this.lockIds = lockIds;
      this.applicationInstance = applicationInstance;
      this.soundType = soundType;
    }

    @Override
    protected void notifyTokenValid(LockUnlockLocksResponse response)
    {
      // The list request covers every lock of the customer; the listener picks out the commanded
      // lock ids from the response.
      LocksListRequest getLocksListRequest =
              new LocksListRequest(customerId);

      ArrayList<Integer> originalStates = new ArrayList<Integer>();
      // Supplies one fixed original state per lock id, matching the single id built in
      // handleCommand, because the polling listener's constructor reads one entry per index.
      originalStates.add(3);
      LocksListPollingRequestListener listener = new
              LocksListPollingRequestListener(getLocksListRequest, applicationInstance,
              customerId, lockIds, originalStates, desiredState, soundType);
      getLocksListRequest.setListener(listener);
      // The key is this polling listener's own class name.
      registerSlowListener(applicationInstance,
              LocksListPollingRequestListener.class.getCanonicalName(), listener);
      applicationInstance.getRequestProcessor().queueRequest(getLocksListRequest);
    }

    @Override
    protected void notifySessionExpired()
    {

    }

    @Override
    protected void notifyInsufficientPermissions()
    {

    }

    @Override
    protected void notifySeamlessLoginFailed()
    {

    }

    @Override
    protected void notifyServerError()
    {
      createPollingFailedNotification(applicationInstance,
              R.string.locks_polling_failed_title, R.string.locks_polling_failed, soundType,
              customerId, 7);
    }

    @Override
    protected void notifyVersionTooOld(String newVerDownLoadUrl)
    {

    }

    @Override
    protected void notifyUnexpectedError()
    {
      createPollingFailedNotification(applicationInstance,
              R.string.locks_polling_failed_title, R.string.locks_polling_failed, soundType,
              customerId, 7);
    }

    @Override
    protected void doRequestFinished()
    {

    }

    @Override
    protected void postSeamlessLogin(
            boolean challengeCodeRequired, boolean showingTfaDialog, String errorMessage)
    {
      if (challengeCodeRequired)
      {
        createTfaRequiredNotification(applicationInstance);
        applicationInstance.setTfaInProgress(true);
      }
      else
      {
        super.postSeamlessLogin(false, showingTfaDialog, errorMessage);
      }
    }
  }

  /**
   * Confirms a garage command by fetching the customer's garage door list and comparing each
   * tracked door's status with its desired state. When they do not all match, it re-queues the
   * same list request with itself as listener, after a delay, up to 30 times.
   */
  private class GarageListPollingRequestListener extends
          BaseTokenRequestListener<GetGarageDoorsListResponse> implements SlowListener
  {
    private AlarmMobile application;
    private ArrayList<Integer> garageDoorIds;
    private SparseIntArray originalStates;
    private SparseIntArray desiredStates;
    private int customerId;
    private int soundType;
    private int retryCount;
    private boolean canceled;
    private boolean polling;

    /**
     * Like the arming checker, origStates must have one entry per garage door id; ids are copied
     * into a fresh list that addId can extend.
     */
    public GarageListPollingRequestListener(
            GarageDoorsListRequest request, AlarmMobile app, int cId,
            ArrayList<Integer> garageDoorIds, ArrayList<Integer> origStates,
            int desiredState, int soundType)
    {
      super(app, request);
      application = app;
      this.garageDoorIds = new ArrayList<Integer>();
      this.originalStates = new SparseIntArray();
      desiredStates = new SparseIntArray();
      customerId = cId;
      this.soundType = soundType;
      retryCount = 0;
      canceled = false;
      polling = true;
      for (int i = 0; i < garageDoorIds.size(); i++)
      {
        int garageDoorId = garageDoorIds.get(i);
        this.garageDoorIds.add(garageDoorId);
        originalStates.put(garageDoorId, origStates.get(i));
        desiredStates.put(garageDoorId, desiredState);
      }
    }

    /**
     * Counts tracked ids whose entry in the response has the desired status; an id missing from
     * the response counts as a mismatch. For example, ids [5] with desired 2: a response showing
     * door 5 at status 1 gives 0 matches, so a retry is scheduled, and a later response showing 2
     * gives 1 match, which equals the size, so polling ends.
     */
    @Override
    protected void notifyTokenValid(GetGarageDoorsListResponse response)
    {
      ArrayList<GarageDoorItem> garageDoorList = response.getGarageDoorsList();

      int numMatchesFound = 0;
      for (Integer garageDoorId : garageDoorIds)
      {
        for (GarageDoorItem garageDoorItem : garageDoorList)
        {
          if (garageDoorId.equals(garageDoorItem.getGarageDoorId()))
          {
            if (garageDoorItem.getGarageDoorStatus() == desiredStates.get(garageDoorId))
            {
              // We found a match. Great!
              numMatchesFound++;
            }
            // Stops at the first list item with this id, so an id repeated in the response is
            // counted at most once.
            break;
          }
        }
      }

      // An empty id list gives 0 == 0 and counts as success on the first response.
      if (numMatchesFound == garageDoorIds.size())
      {
        // we found matches for all
        polling = false;
        doFinalRequestFinished();
      }
      else
      {
        if (!canceled)
        {
          boolean keepPolling = false;
          // The check and the increment happen together under the lock, so two responses handled
          // at once cannot both take the last retry.
          synchronized (this)
          {
            // Allows 30 follow-up requests: the initial response plus 30 retries gives 31 checks,
            // and the 31st mismatch posts the failure notification.
            if (retryCount < 30)
            {
              keepPolling = true;
              retryCount++;
            }
          }

          if (keepPolling)
          {
            // Sleeping on a new thread keeps the thread that delivered the response from blocking
            // during the delay.
            final Thread pollingThread = new Thread()
            {
              public void run()
              {
                try
                {
                  // retryCount was already incremented, so the first retry waits 3 seconds and
                  // each later one 5; the full run sleeps about 3 + 29 × 5 = 148 seconds.
                  Thread.sleep(
                          retryCount == 1 ? 3000L :
                                  5000L);
                }
                catch (InterruptedException e)
                {
                  // doesn't matter
                }

                // A new request is built for each retry, but this same listener is attached, so
                // retryCount and the tracked states carry across responses.
                GarageDoorsListRequest getLocksListRequest =
                        new GarageDoorsListRequest(customerId);
                getLocksListRequest.setListener(GarageListPollingRequestListener.this);
                application.getRequestProcessor().queueRequest(getLocksListRequest);
              }
            };
            pollingThread.start();
          }
          else
          {
            if (!canceled)
            {
              // Retries are used up, so the failure notification carries 6 as its
              // ACTIVITY_TO_LAUNCH extra before the service stops.
              createPollingFailedNotification(application,
                      R.string.garage_polling_failed_title, R.string.garage_doors_polling_failed,
                      soundType, customerId, 6);
              doFinalRequestFinished();
            }
          }
        }
      }
    }

    @Override
    protected void notifySessionExpired()
    {

    }

    @Override
    protected void notifyInsufficientPermissions()
    {

    }

    @Override
    protected void notifySeamlessLoginFailed()
    {

    }

    @Override
    protected void notifyServerError()
    {

    }

    @Override
    protected void notifyVersionTooOld(String newVerDownLoadUrl)
    {

    }

    @Override
    protected void notifyUnexpectedError()
    {

    }

    @Override
    protected void doRequestFinished()
    {

    }

    /**
     * Calls stopSelf whatever the canceled flag holds.
     */
    private void doFinalRequestFinished()
    {
      if (!canceled)
      {

      }
      stopSelf();
    }

    @Override
    public void handleNewFragment(AlarmFragment frag)
    {

    }

    /**
     * Stays true after retries run out; only a full match sets it false.
     */
    public boolean isPolling()
    {
      return polling;
    }

    /**
     * Sets the flag checked before scheduling a retry, so a response arriving after cancel neither
     * re-polls nor notifies. A sleeping retry thread still queues its request.
     */
    public void cancel()
    {
      canceled = true;
      log.fine("Garage SlowListener canceled");
    }

    @Override
    public ArrayList<Integer> getIds()
    {
      return garageDoorIds;
    }

    @Override
    public int getOriginalState(int garageDoorId)
    {
      return originalStates.get(garageDoorId);
    }

    @Override
    public int getDesiredState(int garageDoorId)
    {
      return desiredStates.get(garageDoorId);
    }

    /**
     * A duplicate id is ignored, keeping the states first recorded for it.
     */
    @Override
    public void addId(int garageDoorId, int desiredState, int originalState)
    {
      if (!garageDoorIds.contains(garageDoorId))
      {
        garageDoorIds.add(garageDoorId);
        originalStates.put(garageDoorId, originalState);
        desiredStates.put(garageDoorId, desiredState);
      }
    }
  }

  /**
   * Works the same way as the garage checker, but matches getLockId and getLockStatus from the
   * locks list. Its failure notification uses the lock texts with 7 as the ACTIVITY_TO_LAUNCH
   * extra.
   */
  private class LocksListPollingRequestListener extends
          BaseTokenRequestListener<GetLocksListResponse> implements SlowListener
  {
    private AlarmMobile application;
    private ArrayList<Integer> lockIds;
    private SparseIntArray originalStates;
    private SparseIntArray desiredStates;
    private int customerId;
    private int soundType;
    private int retryCount;
    private boolean canceled;
    private boolean polling;

    public LocksListPollingRequestListener(
            LocksListRequest request, AlarmMobile app, int cId,
            ArrayList<Integer> lockIds, ArrayList<Integer> origStates,
            int desiredState, int soundType)
    {
      super(app, request);
      application = app;
      this.lockIds = new ArrayList<Integer>();
      this.originalStates = new SparseIntArray();
      desiredStates = new SparseIntArray();
      customerId = cId;
      this.soundType = soundType;
      retryCount = 0;
      canceled = false;
      polling = true;
      for (int i = 0; i < lockIds.size(); i++)
      {
        int lockId = lockIds.get(i);
        this.lockIds.add(lockId);
        originalStates.put(lockId, origStates.get(i));
        desiredStates.put(lockId, desiredState);
      }
    }

    /**
     * Counts lock ids whose first matching list item has the desired status; any shortfall
     * schedules a retry while retries remain and cancel has not been called.
     */
    @Override
    protected void notifyTokenValid(GetLocksListResponse response)
    {
      ArrayList<LockItem> lockList = response.getLocksList();

      int numMatchesFound = 0;
      for (Integer lockId : lockIds)
      {
        for (LockItem lockItem : lockList)
        {
          if (lockId.equals(lockItem.getLockId()))
          {
            if (lockItem.getLockStatus() == desiredStates.get(lockId))
            {
              // We found a match. Great!
              numMatchesFound++;
            }
            break;
          }
        }
      }

      if (numMatchesFound == lockIds.size())
      {
        // we found matches for all
        polling = false;
        doFinalRequestFinished();
      }
      else
      {
        if (!canceled)
        {
          boolean keepPolling = false;
          // Keeps the bound check and increment of retryCount under one lock, as in the garage
          // checker.
          synchronized (this)
          {
            if (retryCount < 30)
            {
              keepPolling = true;
              retryCount++;
            }
          }

          if (keepPolling)
          {
            final Thread pollingThread = new Thread()
            {
              public void run()
              {
                try
                {
                  // First retry waits 3 seconds, the later ones 5, because retryCount is read
                  // after the increment.
                  Thread.sleep(retryCount == 1 ? 3000L : 5000L);
                }
                catch (InterruptedException e)
                {
                  // doesn't matter
                }

                LocksListRequest getLocksListRequest =
                        new LocksListRequest(customerId);
                // Re-attaching this listener sends the next response back through this method with
                // the retry count preserved.
                getLocksListRequest.setListener(LocksListPollingRequestListener.this);
                application.getRequestProcessor().queueRequest(getLocksListRequest);
              }
            };
            pollingThread.start();
          }
          else
          {
            if (!canceled)
            {
              createPollingFailedNotification(application,
                      R.string.locks_polling_failed_title, R.string.locks_polling_failed, soundType,
                      customerId, 7);
              doFinalRequestFinished();
            }
          }
        }
      }
    }

    @Override
    protected void notifySessionExpired()
    {

    }

    @Override
    protected void notifyInsufficientPermissions()
    {

    }

    @Override
    protected void notifySeamlessLoginFailed()
    {

    }

    @Override
    protected void notifyServerError()
    {

    }

    @Override
    protected void notifyVersionTooOld(String newVerDownLoadUrl)
    {

    }

    @Override
    protected void notifyUnexpectedError()
    {

    }

    @Override
    protected void doRequestFinished()
    {

    }

    /**
     * Calls stopSelf whatever the canceled flag holds.
     */
    private void doFinalRequestFinished()
    {
      if (!canceled)
      {

      }
      stopSelf();
    }

    @Override
    public void handleNewFragment(AlarmFragment frag)
    {

    }

    public boolean isPolling()
    {
      return polling;
    }

    /**
     * Suppresses later retries and the failure notification, but does not stop a request already
     * queued.
     */
    public void cancel()
    {
      canceled = true;
      log.fine("Lock SlowListener canceled");
    }

    @Override
    public ArrayList<Integer> getIds()
    {
      return lockIds;
    }

    @Override
    public int getOriginalState(int lockId)
    {
      return originalStates.get(lockId);
    }

    @Override
    public int getDesiredState(int lockId)
    {
      return desiredStates.get(lockId);
    }

    /**
     * A duplicate id is ignored, keeping its first recorded states.
     */
    @Override
    public void addId(int lockId, int desiredState, int originalState)
    {
      if (!lockIds.contains(lockId))
      {
        lockIds.add(lockId);
        originalStates.put(lockId, originalState);
        desiredStates.put(lockId, desiredState);
      }
    }
  }

  /**
   * Handles the garage command's response. A valid response queues a customer-wide
   * GarageDoorsListRequest checked by GarageListPollingRequestListener; server and unexpected
   * errors post the garage failure notification with 6 as its ACTIVITY_TO_LAUNCH extra.
   */
  private class SendGarageCommandsRequestListener extends
          BaseTokenRequestListener<OpenCloseGarageDoorsResponse>
  {
    private AlarmMobile applicationInstance;
    private int desiredState;
    private ArrayList<Integer> garageDoorIds;
    private int customerId;
    private int soundType;

    public SendGarageCommandsRequestListener(
            AlarmMobile applicationInstance, OpenCloseGarageDoorsRequest request,
            int expectedState, int customerId, ArrayList<Integer> garageDoorIds, int soundType)
    {
      super(applicationInstance, request);
      this.applicationInstance = applicationInstance;
      desiredState = expectedState;
      this.garageDoorIds = garageDoorIds;
      this.customerId = customerId;
      this.soundType = soundType;
    }

    @Override
    protected void notifyTokenValid(OpenCloseGarageDoorsResponse response)
    {
      GarageDoorsListRequest getLocksListRequest =
              new GarageDoorsListRequest(customerId);
      ArrayList<Integer> originalStates = new ArrayList<Integer>();
      // One fixed original state per garage door id, matching the single id built in
      // handleCommand.
      originalStates.add(3);
      GarageListPollingRequestListener listener = new
              GarageListPollingRequestListener(
              getLocksListRequest, applicationInstance, customerId, garageDoorIds,
              originalStates, desiredState, soundType);
      getLocksListRequest.setListener(listener);
      // The key string comes from the imported GarageDoorsListPollingRequestListener class, while
      // the object registered is a GarageListPollingRequestListener.
      registerSlowListener(applicationInstance,
              GarageDoorsListPollingRequestListener.class.getCanonicalName(), listener);
      applicationInstance.getRequestProcessor().queueRequest(getLocksListRequest);
    }

    @Override
    protected void notifySessionExpired()
    {

    }

    @Override
    protected void notifyInsufficientPermissions()
    {

    }

    @Override
    protected void notifySeamlessLoginFailed()
    {

    }

    @Override
    protected void notifyServerError()
    {
      createPollingFailedNotification(applicationInstance,
              R.string.garage_polling_failed_title, R.string.garage_doors_polling_failed, soundType,
              customerId, 6);
    }

    @Override
    protected void notifyVersionTooOld(String newVerDownLoadUrl)
    {

    }

    @Override
    protected void notifyUnexpectedError()
    {
      createPollingFailedNotification(applicationInstance,
              R.string.garage_polling_failed_title, R.string.garage_doors_polling_failed, soundType,
              customerId, 6);
    }

    @Override
    protected void doRequestFinished()
    {

    }

    @Override
    protected void postSeamlessLogin(
            boolean challengeCodeRequired, boolean showingTfaDialog, String errorMessage)
    {
      if (challengeCodeRequired)
      {
        createTfaRequiredNotification(applicationInstance);
        applicationInstance.setTfaInProgress(true);
      }
      else
      {
        super.postSeamlessLogin(false, showingTfaDialog, errorMessage);
      }
    }
  }

  /**
   * Builds a tap target that opens LoginActivity with action "gcmmessage" plus the customer id and
   * the given ACTIVITY_TO_LAUNCH number. It picks vibration and sound from the user's settings for
   * soundType and then replaces all of the app's notifications with this one under id 1.
   */
  private void createPollingFailedNotification(AlarmMobile application, int titleResId,
          int messageResId, int soundType, int customerId, int appStartValueFragmentToStart)
  {
    Intent notificationIntent = new Intent(application, LoginActivity.class);
    notificationIntent.setAction("gcmmessage");
    notificationIntent.putExtra("CUSTOMER_ID", customerId);
    notificationIntent.putExtra("ACTIVITY_TO_LAUNCH", appStartValueFragmentToStart);

    // The cast keeps the low 32 bits of the millisecond clock, giving a request code that differs
    // between calls made at different milliseconds; FLAG_CANCEL_CURRENT replaces any PendingIntent
    // that already has the same code.
    int requestID = (int) System.currentTimeMillis();
    PendingIntent contentIntent = PendingIntent.getActivity(application, requestID, notificationIntent,
            PendingIntent.FLAG_CANCEL_CURRENT);

    NotificationManager notMgr = (NotificationManager)application.getSystemService(NOTIFICATION_SERVICE);
    // The decoded bitmap is used only as the wearable background.
    Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.android_wear_bg_image);
    NotificationCompat.WearableExtender wearableExtender =
            new NotificationCompat.WearableExtender().setBackground(bg);

    Notification notification = new NotificationCompat.Builder(getApplicationContext())
            .setStyle(new NotificationCompat.BigTextStyle().bigText(application.getString(messageResId))
                    .setBigContentTitle(application.getString(titleResId)))
            .setContentIntent(contentIntent)
            .setContentTitle(application.getString(titleResId))
            .setContentText(application.getString(messageResId))
            .setTicker(application.getString(messageResId))
            .setSmallIcon(R.drawable.icon_notification)
            .setWhen(GregorianCalendar.getInstance().getTime().getTime())
            .setPriority(Notification.PRIORITY_MAX)
            .setColor(((AlarmMobile) getApplication()).getBrandingColor())
            .extend(wearableExtender)
            .build();

    int soundOption;
    String soundUri;
    // soundType 0, 1 and 2 read the non-alarm, alarm and silent-alarm settings from the session
    // info adapter. Any other value yields option 0 with a null URI, so case 0 below adds both
    // default vibration and default sound; for example soundType 5 ends up with DEFAULT_VIBRATE |
    // DEFAULT_SOUND.
    switch (soundType)
    {
      case 0:
        soundOption = application.getSessionInfoAdapter().getNonAlarmSoundOption();
        soundUri = application.getSessionInfoAdapter().getNonAlarmSoundUri();
        break;
      case 1:
        soundOption = application.getSessionInfoAdapter().getAlarmSoundOption();
        soundUri = application.getSessionInfoAdapter().getAlarmSoundUri();
        break;
      case 2:
        soundOption = application.getSessionInfoAdapter().getSilentAlarmSoundOption();
        soundUri = application.getSessionInfoAdapter().getSilentAlarmSoundUri();
        break;
      default:
        soundOption = 0;
        soundUri = null;
    }
    // Options 0 and 3 both vibrate and play the stored URI, or the default sound when there is
    // none; option 1 only vibrates; any other option adds neither.
    switch (soundOption)
    {
      case 1:
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        break;
      case 3:
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        if (soundUri == null)
        {
          notification.defaults |= Notification.DEFAULT_SOUND;
        }
        else
        {
          notification.sound = Uri.parse(soundUri);
        }
        break;
      case 0:
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        if (soundUri == null)
        {
          notification.defaults |= Notification.DEFAULT_SOUND;
        }
        else
        {
          notification.sound = Uri.parse(soundUri);
        }
        break;
      default:
        break;
    }
    // Auto-cancel removes the notification once the user taps it.
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    // Clearing first and reusing id 1 means at most one notification from this app stays shown
    // after this call.
    notMgr.cancelAll();
    notMgr.notify(1, notification);
  }

  /**
   * Posts the same kind of notification as the failure path, but its intent opens LoginActivity
   * with no action or extras. It always follows the non-alarm sound setting, and the sound URI is
   * read only for options 3 and 0.
   */
  private void createTfaRequiredNotification(AlarmMobile application)
  {
    Intent notificationIntent = new Intent(application, LoginActivity.class);

    // Millisecond-based request code so each call gets a PendingIntent of its own, as in the
    // failure notification.
    int requestId = (int) System.currentTimeMillis();
    PendingIntent contentIntent = PendingIntent.getActivity(application, requestId, notificationIntent,
            PendingIntent.FLAG_CANCEL_CURRENT);

    NotificationManager notMgr = (NotificationManager)application.getSystemService(NOTIFICATION_SERVICE);
    Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.android_wear_bg_image);
    NotificationCompat.WearableExtender wearableExtender =
            new NotificationCompat.WearableExtender().setBackground(bg);

    Notification notification = new NotificationCompat.Builder(getApplicationContext())
            .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.push_tfa_required_body))
                    .setBigContentTitle(getString(R.string.push_tfa_required_title)))
            .setContentIntent(contentIntent)
            .setContentTitle(getString(R.string.push_tfa_required_title))
            .setContentText(getString(R.string.push_tfa_required_body))
            .setTicker(getString(R.string.push_tfa_required_body))
            .setSmallIcon(R.drawable.icon_notification)
            .setWhen(GregorianCalendar.getInstance().getTime().getTime())
            .setPriority(Notification.PRIORITY_MAX)
            .setColor(((AlarmMobile) getApplication()).getBrandingColor())
            .extend(wearableExtender)
            .build();

    int soundOption = application.getSessionInfoAdapter().getNonAlarmSoundOption();
    switch (soundOption)
    {
      case 1:
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        break;
      case 3:
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // soundUri is declared here but reused by case 0 below, because all cases share one switch
        // scope; moving case 0 above this case would leave it undeclared there.
        String soundUri = application.getSessionInfoAdapter().getNonAlarmSoundUri();
        if (soundUri == null)
        {
          notification.defaults |= Notification.DEFAULT_SOUND;
        }
        else
        {
          notification.sound = Uri.parse(soundUri);
        }
        break;
      case 0:
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        soundUri = application.getSessionInfoAdapter().getNonAlarmSoundUri();
        if (soundUri == null)
        {
          notification.defaults |= Notification.DEFAULT_SOUND;
        }
        else
        {
          notification.sound = Uri.parse(soundUri);
        }
        break;
      default:
        break;
    }
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    // Replaces any notification this app is showing, including a failure notification, under the
    // shared id 1.
    notMgr.cancelAll();
    notMgr.notify(1, notification);
  }
}
