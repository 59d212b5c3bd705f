/*
 * Keeps each customer's permissions, unit description and time zone in a private SharedPreferences
 * file and rebuilds them into a cached SessionManager when first needed. persist wipes the file
 * and writes one key per customer field, then a comma-separated list of customer IDs.
 * getSessionManager reads that list back and builds one CustomerSessionInfo per ID. The query
 * methods then look up sessions in the cache, and a selected customer ID decides which session
 * getSelectedCustomerSessionInfo returns. clearPermissions drops the cache, so the next query
 * reloads whatever is stored at that point.
 */
package com.lorvirio.alarmmobile.android.database;

import android.content.Context;

import com.lorvirio.alarmmobile.android.businessobject.CustomerSessionInfo;
import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;
import com.lorvirio.alarmmobile.android.businessobject.SessionManager;
import com.lorvirio.alarmmobile.android.webservice.response.CustomerPermissionItem;
import com.lorvirio.alarmmobile.android.webservice.response.PermissionItem;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Used to abstract away the details of saving customer permissions.
 */
public class CustomerPermissionsPreferencesAdapter extends BasePreferencesAdapter
{
    /**
     * Logs missing or empty stored values at severe level; the loaders still return a fallback in
     * those cases.
     */
    private static final Logger log = Logger.getLogger(CustomerPermissionsPreferencesAdapter.class.getCanonicalName());

    /**
     * Null until first use and again after clearPermissions; getSessionManager fills it from
     * storage, so it is never read directly.
     */
    private SessionManager mSessionManager;

    /**
     * Stays 0 until selectCustomer is called. When the cache is built, a 0 or unknown ID is
     * replaced by the default customer ID. Later selectCustomer calls are stored without that
     * check.
     */
    private int mSelectedCustomerId;

    /**
     * Constructor
     *
     * @param context
     */
    public CustomerPermissionsPreferencesAdapter(Context context)
    {
        // Every key this class writes lives in this one private preferences file, so super.clear()
        // in clearPermissions wipes all customers at once.
        super(context.getSharedPreferences("CUSTOMER_PERMISSIONS_PREFERENCE_KEY", Context.MODE_PRIVATE));
    }

    public synchronized void selectCustomer(int customerId)
    {
        // Records the chosen ID for crash reports before storing it. The ID is not checked against
        // the known sessions here.
        Crashlytics.setInt("Selected Customer ID", customerId);

        mSelectedCustomerId = customerId;
    }

    public synchronized CustomerSessionInfo[] getCustomerSessions()
    {
        // Copies the cached sessions into a new array, so changing the array does not touch the
        // cache. The first call loads everything from storage.
        return getSessionManager().getCustomerSessions().values().toArray(new CustomerSessionInfo[0]);
    }

    /**
     * Returns the permissions of the currently selected customer.
     */
    public synchronized PermissionsManager getSelectedPermissionsManager()
    {
        // Never null, because getSelectedCustomerSessionInfo falls back to a placeholder with an
        // empty PermissionsManager.
        return (getSelectedCustomerSessionInfo()).getPermissionManager();
    }

    public synchronized CustomerSessionInfo getSelectedCustomerSessionInfo()
    {
        // Calling getSessionManager first can change mSelectedCustomerId before it is read, when
        // the cache is being built.
        CustomerSessionInfo retval = getSessionManager().getCustomerSessions().get(mSelectedCustomerId);
        if (retval == null)
        {
            // Placeholder for an unknown selection: customer ID -1, "No unit", empty time zone and
            // no permissions. Callers therefore get an object that grants nothing instead of null.
            retval = new CustomerSessionInfo(-1, "No unit", "", new PermissionsManager());
        }

        return retval;
    }

    /**
     * Returns true if a particular customer's account has write access for the given permission
     *
     * @param customerId
     * @param permissionId
     */
    public synchronized boolean accountHasPermission(int customerId, int permissionId)
    {
        boolean hasPermission = false;

        // A customer missing from the sessions yields false, the same result as a customer without
        // the permission.
        CustomerSessionInfo[] idsList = getCustomerSessions();
        if (idsList != null)
        {
            for (CustomerSessionInfo customer : idsList)
            {
                if (customerId == customer.getCustomerId())
                {
                    // Only write access counts; a permission the customer holds without write
                    // access still gives false.
                    if (customer.getPermissionManager().hasWritePermissions(permissionId))
                    {
                        hasPermission = true;
                        break;
                    }
                }
            }
        }

        return hasPermission;
    }

    /**
     * Returns true if an account has access for a specific customer
     *
     * @param customerId
     */
    public synchronized boolean hasAccessToCustomer(int customerId)
    {
        boolean accessToCustomer = false;

        // Matches only on customer ID and ignores permissions; an empty or unloaded session list
        // yields false.
        CustomerSessionInfo[] idsList = getCustomerSessions();
        if (idsList != null)
        {
            for (CustomerSessionInfo customer : idsList)
            {
                if (customerId == customer.getCustomerId())
                {
                    accessToCustomer = true;
                    break;
                }
            }
        }

        return accessToCustomer;
    }

    private SessionManager getSessionManager()
    {
        if (mSessionManager == null)
        {
            // The default customer ID comes first; if it was never stored it is -1.
            mSessionManager = new SessionManager(loadDefaultCustomerId());
            ArrayList<Integer> customerIds = loadCustomerIdList();
            // An ID in the list whose keys are missing still gets a session, with empty strings
            // and no permissions.
            for (int customerId : customerIds)
            {
                PermissionsManager permissionsManager = loadPermissionsManager(customerId);
                String unitDescription = loadUnitDescription(customerId);
                String timeZone = loadTimeZone(customerId);
                mSessionManager.addCustomerSession(new CustomerSessionInfo(customerId, unitDescription, timeZone, permissionsManager));
            }

            // Runs only while building the cache. With nothing selected or a stale selection, the
            // default ID is chosen; it may be -1 if none was stored.
            if ((mSelectedCustomerId == 0) || !mSessionManager.containsCustomerId(mSelectedCustomerId))
            {
                mSelectedCustomerId = mSessionManager.getDefaultCustomerId();
            }
        }

        return mSessionManager;
    }

    /**
     * Loads all permissions for a customer.
     *
     * @param customerId
     */
    private PermissionsManager loadPermissionsManager(int customerId)
    {
        // Only the permission IDs listed here are read back, one preferences key each. An ID that
        // persist wrote but that is not listed is stored but never loaded.
        PermissionsManager permissionsManager = new PermissionsManager();

        loadPermission(permissionsManager, customerId, 5);
        loadPermission(permissionsManager, customerId, 1121);
        loadPermission(permissionsManager, customerId, 1125);
        loadPermission(permissionsManager, customerId, 1126);
        loadPermission(permissionsManager, customerId, 1127);
        loadPermission(permissionsManager, customerId, 2031);
        loadPermission(permissionsManager, customerId, 1008);
        loadPermission(permissionsManager, customerId, 1007);
        loadPermission(permissionsManager, customerId, 1009);
        loadPermission(permissionsManager, customerId, 1010);
        loadPermission(permissionsManager, customerId, 1139);
        loadPermission(permissionsManager, customerId, 1511);
        loadPermission(permissionsManager, customerId, 16);
        loadPermission(permissionsManager, customerId, 15);
        loadPermission(permissionsManager, customerId, 17);
        loadPermission(permissionsManager, customerId, 1149);
        loadPermission(permissionsManager, customerId, 1150);
        loadPermission(permissionsManager, customerId, 1154);
        loadPermission(permissionsManager, customerId, 1162);
        loadPermission(permissionsManager, customerId, 1165);
        loadPermission(permissionsManager, customerId, 1524);
        loadPermission(permissionsManager, customerId, 1525);
        loadPermission(permissionsManager, customerId, 1534);
        loadPermission(permissionsManager, customerId, 1535);
        loadPermission(permissionsManager, customerId, 1536);
        loadPermission(permissionsManager, customerId, 1537);
        loadPermission(permissionsManager, customerId, 32);
        loadPermission(permissionsManager, customerId, 1208);
        loadPermission(permissionsManager, customerId, 1528);
        loadPermission(permissionsManager, customerId, 1529);
        loadPermission(permissionsManager, customerId, 1530);
        loadPermission(permissionsManager, customerId, 1523);
        loadPermission(permissionsManager, customerId, 1151);
        loadPermission(permissionsManager, customerId, 1128);
        loadPermission(permissionsManager, customerId, 1130);
        loadPermission(permissionsManager, customerId, 1138);
        loadPermission(permissionsManager, customerId, 1243);
        loadPermission(permissionsManager, customerId, 1244);
        loadPermission(permissionsManager, customerId, 45);
        loadPermission(permissionsManager, customerId, 1245);
        loadPermission(permissionsManager, customerId, 1304);
        loadPermission(permissionsManager, customerId, 1305);
        loadPermission(permissionsManager, customerId, 41);
        loadPermission(permissionsManager, customerId, 1308);
        loadPermission(permissionsManager, customerId, 1351);
        loadPermission(permissionsManager, customerId, 1131);
        loadPermission(permissionsManager, customerId, 35);
        loadPermission(permissionsManager, customerId, 2070);
        loadPermission(permissionsManager, customerId, 33);
        loadPermission(permissionsManager, customerId, 1230);
        loadPermission(permissionsManager, customerId, 2077);
        loadPermission(permissionsManager, customerId, 54);
        loadPermission(permissionsManager, customerId, 1309);

        return permissionsManager;
    }

    public int loadDefaultCustomerId()
    {
        // Falls back to -1 when the key is absent, for example after clearPermissions and before
        // persist.
        int defaultCustomerId = getInt("DEFAULT_CUSTOMER_ID", -1);

        Crashlytics.setInt("Default Customer ID", defaultCustomerId);
        // Also tags crash reports with the default customer ID, including -1.
        Crashlytics.setUserIdentifier(String.valueOf(defaultCustomerId));

        if (defaultCustomerId == -1)
        {
            log.severe("Default customer ID was -1");
        }

        return defaultCustomerId;
    }

    public ArrayList<Integer> loadCustomerIdList()
    {
        // The key is written by persist with a trailing comma after each ID.
        String customerIdsList = getString("CUSTOMER_ID_LIST", "");
        if ("".equals(customerIdsList))
        {
            log.severe("CUSTOMER_ID_LIST_KEY=empty");
        }

        if (customerIdsList == null)
        {
            customerIdsList = "";
            log.severe("CUSTOMER_ID_LIST_KEY=null");
        }

        // Java's split drops trailing empty strings, so "12,34," gives ["12","34"], but "" gives
        // [""].
        String[] list = customerIdsList.split(",");

        ArrayList<Integer> retval = new ArrayList<Integer>();

        for (String s : list)
        {
            try
            {
                // Bad entries are skipped, so an empty stored string gives an empty list rather
                // than an error.
                retval.add(Integer.parseInt(s));
            }
            catch (NumberFormatException e)
            {
                // Ignore errors here.
            }
        }

        return retval;
    }

    private void loadPermission(PermissionsManager permissionsManager, int customerId, int permissionId)
    {
        // Keys look like CUSTOMER_12_PERMISSION_5; an absent key reads as 0.
        int permissionValueId = getInt("CUSTOMER_" + customerId + "_PERMISSION_" + permissionId, 0);
        // A stored value of 0 counts as no permission and is never added to the manager.
        if (permissionValueId != 0)
        {
            permissionsManager.addPermission(permissionId, permissionValueId);
        }
    }

    private String loadUnitDescription(int customerId)
    {
        // The key has a trailing underscore and must match the one persist writes exactly, or the
        // description reads as "".
        String unitDescription = getString("CUSTOMER_" + customerId + "_UNIT_DESCRIPTION_", "");

        return unitDescription;
    }

    private String loadTimeZone(int customerId)
    {
        String zoneInfoTimeZone = getString("CUSTOMER_" + customerId + "_ZONE_INFO_TIME_ZONE_", "");

        return zoneInfoTimeZone;
    }

    /**
     * A null list logs an error and keeps all existing data. A non-null list, even an empty one,
     * replaces all stored customers.
     */
    public synchronized void persist(int defaultCustomerId, ArrayList<CustomerPermissionItem> list)
    {
        if (list == null)
        {
            log.severe("ArrayList<CustomerPermissionItem> is null");
        }
        else
        {
            // Wipes the file and drops the cache first, so customers missing from the new list do
            // not remain, and the next query rebuilds from what is written below.
            clearPermissions();

            putInt("DEFAULT_CUSTOMER_ID", defaultCustomerId);

            StringBuilder customerIdsList = new StringBuilder();

            for (CustomerPermissionItem customerPermissionItem : list)
            {
                int customerId = customerPermissionItem.getCustomerId();

                persistPermissions(customerId, customerPermissionItem.getPermissions());

                putString("CUSTOMER_" + customerId + "_UNIT_DESCRIPTION_", customerPermissionItem.getUnitDescription(), false);
                putString("CUSTOMER_" + customerId + "_ZONE_INFO_TIME_ZONE_", customerPermissionItem.getZoneInfoTimeZone(), false);

                // Each ID is followed by a comma, so customers 12 and 34 give "12,34,";
                // loadCustomerIdList copes with the trailing comma.
                customerIdsList.append(customerId).append(",");
            }

            // Written last, with true, so the ID list that loading starts from is saved after all
            // the per-customer keys.
            putString("CUSTOMER_ID_LIST", customerIdsList.toString(), true); // Save immediately.
        }
    }

    private void persistPermissions(int customerId, ArrayList<PermissionItem> permissions)
    {
        for (PermissionItem permissionItem : permissions)
        {
            int permissionId = permissionItem.getPermissionId();
            int permissionValueId = permissionItem.getPermissionValueId();

            // Every permission in the item is written with false, including values of 0, which
            // loadPermission later treats as absent.
            putInt("CUSTOMER_" + customerId + "_PERMISSION_" + permissionId, permissionValueId, false);
        }
    }

    /**
     * Clears permission data.
     */
    public synchronized void clearPermissions()
    {
        // Nulling the cache makes the next getSessionManager call reload from storage and check
        // the selected customer again.
        mSessionManager = null;

        super.clear();
    }
}
