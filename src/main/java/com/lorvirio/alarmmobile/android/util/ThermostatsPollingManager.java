/*
 * Keeps the thermostat list fresh after an update command is sent to thermostats. A one-off
 * ThermostatsListRequest fills the response cache and the listener. If any thermostat reports its
 * update command as sent, a background loop re-queues the request every five seconds. The loop
 * stops once no thermostat has a pending change and every tracked temperature has refreshed or
 * aged out. Per-device tracking lives in mCurrentTemperatureDates, and watched ids live in
 * mPollingThermostats; mIsPolling, mIsStopped and mGottenFirstResponse coordinate the loop threads
 * with the request callbacks. Every listener call is posted to the UI thread through the
 * MainActivity, whose response cache holds the last full list.
 */
package com.lorvirio.alarmmobile.android.util;

import android.util.SparseArray;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.ThermostatsListRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatsListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.RemoteTemperatureSensorItem;
import com.lorvirio.alarmmobile.android.webservice.response.ThermostatItem;

import java.util.ArrayList;
import java.util.Date;

public class ThermostatsPollingManager
{
  
  /**
   * Device ids passed to startPolling, each kept at most once. An id leaves the list when a poll
   * reports it with no pending change and no update command sent, and isPolling(int) reads it.
   */
  private ArrayList<Integer> mPollingThermostats;
  private MainActivity mContext;
  private boolean mIsPolling;
  /**
   * Set from delayFirstRequest when a loop starts. While it is false, the first poll response that
   * keeps the loop going pushes the cached list to the listener; it becomes true after every
   * response.
   */
  private boolean mGottenFirstResponse;
  /**
   * Set by stopPolling and cleared only when startPolling starts a new loop. The loop threads read
   * it before queuing the next request.
   */
  private boolean mIsStopped;
  /**
   * Keyed by device id; an entry means that thermostat's temperature is still awaited after an
   * update command, and polling continues while any entry remains.
   */
  private SparseArray<CurrentTemperatureDateHistory> mCurrentTemperatureDates;
  private ThermostatsPollingManagerListener mListener;
  
  public ThermostatsPollingManager(MainActivity context)
  {
    mContext = context;
    mIsPolling = false;
    mGottenFirstResponse = false;
    mIsStopped = false;
    mListener = null;
    mCurrentTemperatureDates = new SparseArray<CurrentTemperatureDateHistory>();
    mPollingThermostats = new ArrayList<Integer>();
  }
  
  /**
   * Pairs the temperature timestamp the web service reported when tracking began with the local
   * time tracking began. The poll compares later timestamps against the first and expires the
   * entry using the second.
   */
  private class CurrentTemperatureDateHistory
  {
    private Date mmWebServiceDate;
    private Date mmDateAdded;
    
    public CurrentTemperatureDateHistory(Date webServiceTemperatureDate, Date dateAdded)
    {
      mmWebServiceDate = webServiceTemperatureDate;
      mmDateAdded = dateAdded;
    }
    
    public Date getWebServiceDate()
    {
      return mmWebServiceDate;
    }
    
    public Date getDateAdded()
    {
      return mmDateAdded;
    }
  }
  
  /**
   * Read on every call, so each request uses whichever customer is selected at the moment it is
   * built.
   */
  private int getCustomerId()
  {
    return mContext.getApplicationInstance().getCustomerPermissionsPreferencesAdapter().getSelectedCustomerSessionInfo().getCustomerId();
  }
  
  /**
   * Both methods are called only inside runnables posted with runOnUiThread.
   */
  public interface ThermostatsPollingManagerListener
  {
    public void updateThermostats(ArrayList<ThermostatItem> thermostatsList);
    
    public void updateRemoteTempSensors(ArrayList<ThermostatItem> thermostatsList, ArrayList<RemoteTemperatureSensorItem> remoteSensorList);
  }
  
  /**
   * Handles a one-off request from requestSingleUpdate; it never re-queues itself but can start
   * the polling loop.
   */
  private class ThermostatsListRequestListener extends BaseMainActivityTokenRequestListener<GetThermostatsListResponse>
  {
    public ThermostatsListRequestListener(ThermostatsListRequest request)
    {
      super(mContext.getApplicationInstance(), mContext, request);
    }
    
    @Override
    protected void notifyTokenValid(final GetThermostatsListResponse response)
    {
      if(mContext != null)
      {
        // While polling, the polling listener owns the cache, so a one-off response does not
        // overwrite it.
        if(!isPolling())
        {
          mContext.getResponseCache().cacheResponse(response);
        }
        
        final ArrayList<ThermostatItem> items = response.getThermostatsList();
        final ArrayList<RemoteTemperatureSensorItem> rtsItems = response.getRemoteTemperatureSensorsList();
        
        mContext.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            if(mListener != null)
            {
              // isPolling is checked again when the runnable runs, so polling started after the
              // post, including by the stale-data branch below, suppresses this update.
              if(!isPolling())
              {
                mListener.updateThermostats(items);
                mListener.updateRemoteTempSensors(items, rtsItems);
              }
            }
          }
        });
        
        // Any thermostat with its update command sent seeds tracking from this response and starts
        // a loop whose first request waits five seconds. Because delayFirstRequest is true, that
        // loop does not push the cached list on its first response.
        if(isDataStale(response.getThermostatsList()))
        {
          initializePollingDictionary(response);
          startPolling(false, true);
        }
      }
    }
    
    @Override
    protected void doRequestFinished()
    {
      
    }
  }
  
  /**
   * Handles each poll response and decides whether to schedule the next one, so each response
   * queues at most one follow-up request.
   */
  private class ThermostatsListPollingRequestListener extends BaseMainActivityTokenRequestListener<GetThermostatsListResponse>
  {
    public ThermostatsListPollingRequestListener(ThermostatsListRequest request)
    {
      super(mContext.getApplicationInstance(), mContext, request);
    }
    
    @Override
    protected void onDialogCanceled()
    {
      // Lets a later startPolling begin a fresh loop, since startPolling only merges ids while
      // mIsPolling is true.
      mIsPolling = false;
    }
    
    @Override
    protected void notifyTokenValid(final GetThermostatsListResponse response)
    {
      if(mContext != null)
      {
        final ArrayList<ThermostatItem> items = response.getThermostatsList();
        boolean inPendingMode = false;
        for(ThermostatItem item : items)
        {
          if(item.getHasPendingChange())
          {
            inPendingMode = true;
          }
          if(item.getUpdateCommandWasSent())
          {
            // Replaces any existing entry with a new local timestamp, so the 180 s window restarts
            // on every response that still marks the command as sent.
            mCurrentTemperatureDates.put(item.getDeviceId(), new CurrentTemperatureDateHistory(item.getCurrentTemperatureDateParsed(), new Date()));
          }
          if(!item.getHasPendingChange() && !item.getUpdateCommandWasSent())
          {
            // indexOf boxes the id and compares by value, while remove below takes the int index,
            // so it removes by position.
            final int index = mPollingThermostats.indexOf(item.getDeviceId());
            if(index != -1)
            {
              mPollingThermostats.remove(index);
              // Writes the settled thermostat into the cached list, so later cache reads show its
              // final state.
              replaceThermostat(item.getDeviceId(), item);
            }
          }
        }
        for(ThermostatItem item : items)
        {
          final CurrentTemperatureDateHistory dateHistory = mCurrentTemperatureDates.get(item.getDeviceId());
          if(dateHistory != null)
          {
            final Date oldWebServiceDate = dateHistory.getWebServiceDate();
            final Date dateAdded = dateHistory.getDateAdded();
            final Date now = new Date();
            
            // Stop tracking once the temperature has been refreshed or after three minutes
            if(item.getCurrentTemperatureDateParsed().getTime() > oldWebServiceDate.getTime() || item.getCurrentTemperatureDate() == null || dateAdded.getTime() < now.getTime() - (180 * 1000))
            {
              mCurrentTemperatureDates.remove(item.getDeviceId());
            }
          }
        }
        // An empty list clears all tracking, so a response with no thermostats ends the loop.
        if(items.size() == 0)
        {
          mCurrentTemperatureDates.clear();
        }
        // Example: two thermostats, none pending, and the only tracked entry was dropped above
        // because its date advanced. The map is then empty, so the response is cached, polling
        // ends and the listener gets this list. A stop request ends the loop the same way.
        if(mIsStopped || (!inPendingMode && mCurrentTemperatureDates.size() == 0))
        {
          mContext.getResponseCache().cacheResponse(response);
          mIsPolling = false;
          mContext.runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              if(mListener != null)
              {
                mListener.updateThermostats(items);
                mContext.hideProgressIndicator();
              }
            }
          });
        }
        else
        {
          // Only the first response of an undelayed loop reaches the listener here. It shows the
          // cached list when there is one rather than this in-progress list; later intermediate
          // responses update nothing.
          if(!mGottenFirstResponse)
          {
            final GetThermostatsListResponse cachedResponse = mContext.getResponseCache().getCachedResponse(GetThermostatsListResponse.class);
            mContext.runOnUiThread(new Runnable()
            {
              @Override
              public void run()
              {
                if(mListener != null)
                {
                  if(cachedResponse != null)
                  {
                    mListener.updateThermostats(cachedResponse.getThermostatsList());
                  }
                  else
                  {
                    mListener.updateThermostats(items);  
                  }
                  
                }
              }
            });
          }
          // Sleeps five seconds off the UI thread, then queues the next request with a new polling
          // listener unless stopPolling was called meanwhile.
          new Thread()
          {
            public void run()
            {
              try
              {
                Thread.sleep(5 * 1000);
              }
              catch(InterruptedException e)
              {
                
              }
              if(!mIsStopped)
              {
                final ThermostatsListRequest request = new ThermostatsListRequest(getCustomerId(), false);
                request.setListener(new ThermostatsListPollingRequestListener(request));
                mContext.getApplicationInstance().getRequestProcessor().queueRequest(request);
              }
              else
              {
                mIsPolling = false;
              }              
            }
          }.start();
        }
        mGottenFirstResponse = true;
      }
    }
    
    @Override
    protected void doRequestFinished()
    {
      
    }
  }

  public boolean isPolling()
  {
    // Becomes false as soon as stopPolling is called, even while a loop thread is still sleeping.
    return mIsPolling && !mIsStopped;
  }
  
  public boolean isPolling(int thermostatId)
  {
    return (isPolling() && mPollingThermostats.contains(thermostatId));
  }
  
  /**
   * Replaces only the first entry with a matching device id. It does nothing when there is no
   * cached list or no match.
   */
  private void replaceThermostat(int thermostatId, ThermostatItem item)
  {
    final GetThermostatsListResponse cachedResponse = mContext.getResponseCache().getCachedResponse(GetThermostatsListResponse.class);
    if(cachedResponse != null)
    {
      for(int i = 0; i < cachedResponse.getThermostatsList().size(); i++)
      {
        if(cachedResponse.getThermostatsList().get(i).getDeviceId() == thermostatId)
        {
          cachedResponse.getThermostatsList().set(i, item);
          mContext.getResponseCache().cacheResponse(cachedResponse);
          break;
        }
      }
    }
  }
  
  public void setThermostatsPollingManagerListener(ThermostatsPollingManagerListener listener)
  {
    mListener = listener;
  }
  
  public void clearThermostatsPollingManagerListener()
  {
    mListener = null;
  }
  
  /**
   * Callbacks and loop threads read mContext when they run, so they use whichever activity was set
   * last.
   */
  public void setContext(MainActivity context)
  {
    mContext = context;
  }
  
  /**
   * The result arrives in ThermostatsListRequestListener, which may start polling.
   */
  public void requestSingleUpdate(boolean updateThermostats)
  {
    final ThermostatsListRequest request = new ThermostatsListRequest(getCustomerId(), updateThermostats);
    request.setListener(new ThermostatsListRequestListener(request));
    mContext.getApplicationInstance().getRequestProcessor().queueRequest(request);
  }
  
  /**
   * Adds an entry stamped now for each thermostat whose update command was sent, replacing any
   * entry already held for that id.
   */
  public void initializePollingDictionary(GetThermostatsListResponse response)
  {
    for(final ThermostatItem item : response.getThermostatsList())
    {
      if(item.getUpdateCommandWasSent())
      {
        mCurrentTemperatureDates.put(item.getDeviceId(), new CurrentTemperatureDateHistory(item.getCurrentTemperatureDateParsed(), new Date()));        
      }
    }
  }
  
  public void startPolling(final boolean updateThermostats, final boolean delayFirstRequest)
  {
    // Starts without adding any ids to mPollingThermostats.
    startPolling(updateThermostats, delayFirstRequest, new ArrayList<Integer>());
  }

  public void startPolling(final boolean updateThermostats, final boolean delayFirstRequest, ArrayList<Integer> pollingThermostats)
  {
    // Ids are merged even when a loop is already running, so callers can add devices to an active
    // loop.
    for(Integer i : pollingThermostats)
    {
      if(!mPollingThermostats.contains(i))
      {
        mPollingThermostats.add(i);
      }
    }
    // Only one loop runs at a time, and mIsStopped is cleared only here, when no loop is marked
    // running.
    if(!mIsPolling)
    {
      mIsPolling = true;
      mIsStopped = false;
      // A delayed start counts as already having a first response, so the cached list is not
      // pushed to the listener.
      mGottenFirstResponse = delayFirstRequest;
      new Thread()
      {
        public void run()
        {
          if(delayFirstRequest)
          {
            try
            {
              Thread.sleep(5 * 1000);
            }
            catch(InterruptedException e)
            {
              
            }
          }
          // A stop during the delay ends the loop before any request is sent.
          if(!mIsStopped)
          {
            final ThermostatsListRequest request = new ThermostatsListRequest(getCustomerId(), updateThermostats);
            request.setListener(new ThermostatsListPollingRequestListener(request));
            mContext.getApplicationInstance().getRequestProcessor().queueRequest(request);
          }
          else
          {
            mIsPolling = false;
          }
        }
      }.start();
    }
  }
  
  public void stopPolling()
  {
    // Takes effect at the next check in a loop thread or poll callback. A request already queued
    // still completes, and its callback then caches the response and ends polling.
    mIsStopped = true;
  }
  
  /**
   * Returns true at the first thermostat whose update command was sent; an empty list gives false.
   */
  public static boolean isDataStale(ArrayList<ThermostatItem> thermostats)
  {
    boolean dataIsStale = false;
    for(ThermostatItem item : thermostats)
    {
      if(item.getUpdateCommandWasSent())
      {
        dataIsStale = true;
        break;
      }
    }
    return dataIsStale;
  }
}
