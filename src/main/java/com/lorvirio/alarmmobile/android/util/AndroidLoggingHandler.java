/*
 * Bridges java.util.logging records to Android's log. In debug mode each record is printed at a
 * mapped Android priority and, if requested, also stored through
 * AlarmMobile.storeDebugNotification. Warning and severe records are sent as tracking events
 * whether or not debug mode is on. Both flags are fixed at construction.
 */
package com.lorvirio.alarmmobile.android.util;

import android.util.Log;

import com.lorvirio.alarmmobile.android.AlarmMobile;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * A simple handler to output util.logging based logs to Android logs.maintained in the DDMS TAB.
 */
public class AndroidLoggingHandler extends Handler
{
    /**
     * FINER and FINE both map to DEBUG, and levels missing from the map, such as CONFIG, ALL or
     * custom levels, fall back to VERBOSE in publish.
     */
    private static final Map<Level, Integer> LOG_LEVEL_MAP = new HashMap<Level, Integer>();
    private final boolean mDebugMode;
    private final boolean mStoreLocally;

    static
    {
        LOG_LEVEL_MAP.put(Level.FINEST, Log.VERBOSE);
        LOG_LEVEL_MAP.put(Level.FINER, Log.DEBUG);
        LOG_LEVEL_MAP.put(Level.FINE, Log.DEBUG);
        LOG_LEVEL_MAP.put(Level.INFO, Log.INFO);
        LOG_LEVEL_MAP.put(Level.WARNING, Log.WARN);
        LOG_LEVEL_MAP.put(Level.SEVERE, Log.ERROR);
    }

    public AndroidLoggingHandler(final boolean pDebugMode, final boolean pStoreLocally)
    {
        mDebugMode = pDebugMode;
        mStoreLocally = pStoreLocally;
    }

    /**
     * @see java.util.logging.Handler#close()
     */
	public void close()
	{        
	}

	/**
     * @see java.util.logging.Handler#flush()
     */
	public void flush()
	{        
	}

	@Override
	public void publish(final LogRecord pRecord)
	{
		final Level lvl = pRecord.getLevel();

		if (mDebugMode)
		{
			Integer androidLevel = LOG_LEVEL_MAP.get(lvl);
			if (androidLevel == null)
			{
				androidLevel = Log.VERBOSE;
			}

			// The logger name serves as the Android tag.
			Log.println(androidLevel, pRecord.getLoggerName(), pRecord.getMessage());

			if (mStoreLocally)
			{
			    // Stored lines read "threadId LEVEL: class method message", for example "12 FINE:
			    // com.x.Foo run started".
			    AlarmMobile.storeDebugNotification(pRecord.getThreadID() + " " + lvl.getName() 
			            + ": " + pRecord.getSourceClassName() + " "
			            + pRecord.getSourceMethodName() + " " + pRecord.getMessage());
			}
		}

		// Identity comparison matches the standard Level constants, and this step runs even when
		// debug mode is off.
		if (lvl == Level.SEVERE || lvl == Level.WARNING)
		{
		    HashMap<String, String> flurryParamaters = new HashMap<String, String>();
		    flurryParamaters.put("LoggerName", pRecord.getLoggerName());
		    flurryParamaters.put("Message", pRecord.getMessage());
		    FlurryTrackingAction.onEvent("Logger", flurryParamaters);
		}
	}
}
