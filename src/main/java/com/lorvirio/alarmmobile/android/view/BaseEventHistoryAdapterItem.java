/*
 * Wraps one event history entry together with its preformatted date. It decodes the entry's
 * comment, a query-style string of name=value pairs, into an id, a frame count, a description and
 * three flags. Parsing is lazy: each id or flag getter first calls ensureCommentParsed, which runs
 * parseComment once and caches the values in fields. The date and item getters never parse.
 */
package com.lorvirio.alarmmobile.android.view;

import android.annotation.SuppressLint;

import com.lorvirio.alarmmobile.android.webservice.response.EventHistoryItem;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.logging.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class BaseEventHistoryAdapterItem
{
	private static final Logger log = Logger.getLogger(BaseEventHistoryAdapterItem.class.getCanonicalName());

	private EventHistoryItem mEventHistoryItem;
	private String mFormattedDate;
	private boolean mCommentParsed;
	private long mCorrelatedId;
	private int mFrameCount;
	private boolean mDeleted;
	private boolean mAvailable;
	private boolean mHasPendingUpload;
	private String mEventDescription;

	public BaseEventHistoryAdapterItem(EventHistoryItem eventHistoryItem, String formattedDate)
	{
		mEventHistoryItem = eventHistoryItem;
		mFormattedDate = formattedDate;
	}

	/**
	 * The comment is flagged as parsed even after a failure, so parsing is never retried. Fields
	 * set before the error keep their values, and the rest stay at 0 or false.
	 */
	private void ensureCommentParsed()
	{
		if (!mCommentParsed)
		{
			try
			{
				parseComment();
			}
			catch (NumberFormatException e)
			{
				log.severe("NumberFormatException=" + e.getMessage());
			}
			mCommentParsed = true;
		}
	}
	
	@SuppressLint("DefaultLocale")
	protected void parseComment()
	{
		List<NameValuePair> commentList;
		String untrustedComment = mEventHistoryItem.getEventComment();
		// the comment is a query string; spaces are turned into '+' so it parses as a URI
		String replaced = untrustedComment.replace(" ", "+");
		try
		{
			// Prefixing '?' turns the whole comment into the URI query. For
			// "correlated_id=42&deleted=1" the list holds two pairs, and each '+' decodes back to
			// a space.
			commentList = URLEncodedUtils.parse(new URI("?" + replaced), "UTF-8");
		}
		catch (URISyntaxException e)
		{
			log.severe("URISyntaxException=" + e.getMessage());
			// A malformed comment leaves every field at its default, and ensureCommentParsed still
			// flags it as parsed.
			return;
		}

		// The keys read depend on the event type id. Keys not listed for a branch are ignored, and
		// a repeated key keeps its last value.
		if (mEventHistoryItem.getEventTypeId() == 99)
		{
			for (NameValuePair nvp : commentList)
			{
				// Lowercasing lets names such as DELETED or Correlated_Id match the lowercase
				// cases.
				String name = nvp.getName().toLowerCase();
				
				switch(name)
				{
					case "correlated_id":
						// A non-numeric value throws NumberFormatException, which ensureCommentParsed
						// logs; the rest of the comment is then skipped.
						mCorrelatedId = Long.parseLong(nvp.getValue());
						break;
					case "frame_count":
						mFrameCount = Integer.parseInt(nvp.getValue());
						break;
					case "event_description":
						mEventDescription = nvp.getValue();
						break;
					case "deleted":
						// Only the exact value "1" counts as true; "true" leaves it false.
						mDeleted = nvp.getValue().equals("1");
						break;
				}
				
			}
		}
		else if (mEventHistoryItem.getEventTypeId() == 71 || mEventHistoryItem.getEventTypeId() == 76)
		{
			for (NameValuePair nvp : commentList)
			{
				String name = nvp.getName().toLowerCase();

				switch(name)
				{
					case "correlated_id":
						mCorrelatedId = Long.parseLong(nvp.getValue());
						break;
					case "deleted":
						mDeleted = nvp.getValue().equals("1");
						break;
				}
			}
		}
		else
		{
			// Other types are parsed only when the event source equals "I". There, event_id rather
			// than correlated_id fills mCorrelatedId.
			if (mEventHistoryItem.getEventSource().equals("I"))
			{
				for (NameValuePair nvp : commentList)
				{
					String name = nvp.getName().toLowerCase();

					switch(name)
					{
						case "event_id":
							mCorrelatedId = Long.parseLong(nvp.getValue());
							break;
						case "has_pending_upload":
							// Boolean.parseBoolean is used here, so "true" in any case sets the
							// flag and "1" does not.
							mHasPendingUpload = Boolean.parseBoolean(nvp.getValue());
							break;
						case "available":
							mAvailable = nvp.getValue().equals("1");
							break;
					}
				}
			}
		}
	}

	public String getEventDateFormatted()
	{
		return mFormattedDate;
	}

	public EventHistoryItem getEventHistoryItem()
	{
		return mEventHistoryItem;
	}

	public long getCorrelatedId()
	{
		ensureCommentParsed();
		return mCorrelatedId;
	}

	public int getFrameCount()
	{
		ensureCommentParsed();
		return mFrameCount;
	}

	public boolean hasPendingUpload()
	{
		ensureCommentParsed();
		return mHasPendingUpload;
	}

	public boolean isDeleted()
	{
		ensureCommentParsed();
		return mDeleted;
	}

	public boolean isAvailable()
	{
		ensureCommentParsed();
		return mAvailable;
	}

}
