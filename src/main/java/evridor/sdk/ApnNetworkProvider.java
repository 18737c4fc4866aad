/*
 * Makes a chosen APN the device's preferred one before network connections are opened, and puts
 * the earlier preference back on destroy. Both openConnection and request first pass the config's
 * "default_apn" credentials to applyDefaultApn. That method looks for a matching row in the
 * telephony carriers table through findApnId and matchesApn, inserts a row in findOrInsertApn when
 * none matches and the cell type is 1, and then writes the id to the preferapn URI. The fields
 * defaultApnId, currentApnId and insertedApnId carry state from these calls to destroy, which uses
 * them to decide what to delete and what to restore. openConnection then picks a stream, TLS
 * socket or plain socket connection, while request returns an HTTP connection only when some
 * network reports connected.
 */
package evridor.sdk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.jalnetec.pal.network.HttpClient;
import com.jalnetec.pal.network.HttpNetworkConnection;
import com.jalnetec.pal.network.NetworkConfig;
import com.jalnetec.pal.network.NetworkConnection;

import java.io.IOException;
import java.net.UnknownHostException;

public class ApnNetworkProvider
    implements HttpClient
{

    /**
     * When true, openConnection returns an HttpStreamConnection and never looks at the TLSMODE
     * property.
     */
    private boolean directMode;
    private final Uri apnsUri = Uri.parse("content://telephony/carriers");
    /**
     * Single-row URI whose _id names the currently preferred APN; it is read by readDefaultApnId
     * and updated with an apn_id value by setPreferredApn.
     */
    private final Uri preferApnUri;
    /**
     * Id of the APN this provider makes preferred; -1 until applyDefaultApn resolves it, and it
     * stays -1 when both lookup and insert fail.
     */
    private int defaultApnId;
    /**
     * Id of the APN that was preferred before this provider switched, which destroy restores; -1
     * means nothing has been recorded.
     */
    private int currentApnId;
    /**
     * Set only when findOrInsertApn inserts a row itself, so destroy deletes only a row this
     * instance created; -1 otherwise.
     */
    private int insertedApnId = -1;
    private Context context;
    private AuthCredentials defaultApn;

    public ApnNetworkProvider(Context context)
    {
        directMode = false;
        preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
        defaultApnId = -1;
        currentApnId = -1;
        this.context = context;
    }

    public ApnNetworkProvider(Context ctx, boolean isDirect)
    {
        directMode = false;
        preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
        defaultApnId = -1;
        currentApnId = -1;
        directMode = isDirect;
        context = ctx;
    }

    /**
     * Returns the _id of the first preferapn row, or -1 when the query gives no cursor or the
     * cursor has no row; in the empty case the out-of-bounds read is logged and swallowed. The id
     * is read as a short.
     */
    private int readDefaultApnId()
    {
        short apnId = -1;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(preferApnUri, null, null, null, null);
        if(cursor == null)
            return apnId;
        cursor.moveToFirst();
        try
        {
            apnId = cursor.getShort(cursor.getColumnIndex("_id"));
        }catch (CursorIndexOutOfBoundsException outEx) {
            DebugLog2.logExceptionCategory(outEx, 1125899906842624L);
        }
        cursor.close();
        return apnId;
    }

    /**
     * Only the first array element is used, and a null array or null first element leaves all
     * state unchanged. Example: on the first call both ids are -1 and the device prefers id 7, so
     * both become 7; defaultApnId is then replaced by the matched or inserted id, while
     * currentApnId keeps 7 for destroy.
     */
    private void applyDefaultApn(AuthCredentials credentials[])
    {
        if(credentials == null || credentials[0] == null)
            return;
        // Remember the APN that was preferred before the first switch
        if(currentApnId == -1 && defaultApnId == -1)
            currentApnId = defaultApnId = readDefaultApnId();
        defaultApn = credentials[0];
        // Can be -1 when no row matches and none could be inserted, and in that case
        // setPreferredApn does nothing.
        defaultApnId = findOrInsertApn(defaultApn);
        DebugLog2.logInfo((new StringBuilder("ConnectionHandler.java: defaultAPN is ")).append(defaultApn.getKey()).toString());
        setPreferredApn(defaultApnId);
    }

    /**
     * A null credential field matches a null or empty column. Client id is compared with "port"
     * and region with "proxy".
     */
    private boolean matchesApn(Cursor c, AuthCredentials ac, int rowPos)
    {
        boolean matches = false;
        boolean match1 = false;
        boolean match2 = false;
        boolean match3 = false;
        // Callers pass the cursor's current position, so this does not disturb the scan in
        // findApnId.
        c.moveToPosition(rowPos);
        String value = ac.getUsername();
        String propValue = c.getString(c.getColumnIndex("user"));
        if(value == null)
            matches = propValue == null || propValue.length() == 0;
        else
            matches = value.equals(propValue);
        value = ac.getPassword();
        propValue = c.getString(c.getColumnIndex("password"));
        if(value == null)
            match1 = propValue == null || propValue.length() == 0;
        else
            match1 = value.equals(propValue);
        value = ac.getClientId();
        propValue = c.getString(c.getColumnIndex("port"));
        if(value == null)
            match2 = propValue == null || propValue.length() == 0;
        else
            match2 = value.equals(propValue);
        value = ac.getRegion();
        propValue = c.getString(c.getColumnIndex("proxy"));
        if(value == null)
            match3 = propValue == null || propValue.length() == 0;
        else
            match3 = value.equals(propValue);
        // All four fields must match; each comparison is computed before they are combined.
        return matches && match1 && match2 && match3;
    }

    /**
     * Returns the id of a matching carrier row, or inserts one when none matches and getCellType()
     * is 1. The new row takes MCC and MNC from getGsmCellInfo(), and its numeric column joins
     * them, so "310" and "260" give "310260". Its name is the SIM operator name followed by
     * "_GPS". Returns -1 when there is no cell info or the insert does not yield an id; a
     * successful insert also records the id in insertedApnId.
     */
    private int findOrInsertApn(AuthCredentials ac)
    {
        int id = findApnId(ac);
        if(id == -1 && CellInfoProvider.getInstance(context).getCellType() == 1)
        {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            TelephonyManager tm = (TelephonyManager)context.getSystemService("phone");
            CellId gsmInfo = CellInfoProvider.getInstance(context).getGsmCellInfo();
            if(gsmInfo == null)
            {
                return -1;
            }else
            {
                String mcc = String.valueOf(gsmInfo.getMcc());
                String mnc = String.valueOf(gsmInfo.getMnc());
                values.put("name", (new StringBuilder(String.valueOf(tm.getSimOperatorName()))).append("_GPS").toString());
                values.put("apn", ac.getKey());
                values.put("mcc", mcc);
                values.put("mnc", mnc);
                values.put("numeric", (new StringBuilder(String.valueOf(mcc))).append(mnc).toString());
                values.put("user", ac.getUsername());
                values.put("password", ac.getPassword());
                // Region and client id go into proxy and port, the same columns matchesApn
                // compares, so a later findApnId finds this row.
                values.put("proxy", ac.getRegion());
                values.put("port", ac.getClientId());
                try
                {
                    // Any exception from the insert or the re-query is logged, and id stays -1.
                    Uri uri = resolver.insert(apnsUri, values);
                    if(uri != null)
                    {
                        // Re-reads the new row through the returned URI to learn the _id it was
                        // given.
                        Cursor cursor = resolver.query(uri, null, null, null, null);
                        if(cursor != null)
                        {
                            int ids = cursor.getColumnIndex("_id");
                            cursor.moveToFirst();
                            id = cursor.getShort(ids);
                            insertedApnId = id;
                            cursor.close();
                        }
                    }
                }
                catch(Exception e)
                {
                    DebugLog2.logExceptionCategory(e, 1125899906842624L);
                }
            }
        }
        return id;
    }

    /**
     * Scans the carrier rows in order and returns the _id of the first row whose apn column equals
     * the credentials' key and whose other fields pass matchesApn, or -1 if none does. On an empty
     * table the first read throws CursorIndexOutOfBoundsException, which is logged, and -1 is
     * returned.
     */
    private int findApnId(AuthCredentials ac)
    {
        short apnId = -1;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(apnsUri, null, null, null, null);
        if(cursor == null)
            return -1;
        try
        {
            cursor.moveToFirst();
            int apnColumnIdx = cursor.getColumnIndex("apn");
            String key = ac.getKey();
            do
            {
                String curApn = cursor.getString(apnColumnIdx);
                // Calling equals on the key means a null apn column counts as a mismatch.
                if(key.equals(curApn) && matchesApn(cursor, ac, cursor.getPosition()))
                {
                    apnId = cursor.getShort(cursor.getColumnIndex("_id"));
                    break;
                }
            } while(cursor.moveToNext());
        }catch (CursorIndexOutOfBoundsException outEx) {
            DebugLog2.logExceptionCategory(outEx, 1125899906842624L);
        }
        cursor.close();
        return apnId;
    }

    /**
     * Does nothing for -1 or when apnId is already preferred. Otherwise it stores the previously
     * preferred id in currentApnId before updating, and destroy later restores that id. Update
     * failures are logged, not thrown.
     */
    private void setPreferredApn(int apnId)
    {
        if(apnId == -1)
            return;
        int currentApn = readDefaultApnId();
        if(currentApn != apnId)
        {
            currentApnId = currentApn;
            ContentValues values = new ContentValues();
            values.put("apn_id", Integer.valueOf(apnId));
            ContentResolver contentResolver = context.getContentResolver();
            try
            {
                contentResolver.update(preferApnUri, values, null, null);
            }
            catch(Exception e)
            {
                DebugLog2.logExceptionCategory(e, 1125899906842624L);
            }
        }
    }

    /**
     * Removes the carrier row whose _id equals apnId, using a selection string built from the id.
     */
    private void deleteApn(int apnId)
    {
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.delete(apnsUri, (new StringBuilder("_id = ")).append(apnId).toString(), null);
    }

    /**
     * Applies the default APN first, so it is already preferred when the connection opens. A
     * non-null, non-empty TLSMODE property selects TlsSocketConnection; otherwise SocketConnection
     * is used.
     */
    @Override
    public NetworkConnection openConnection(NetworkConfig config)
        throws SecurityException, IOException
    {
        applyDefaultApn((AuthCredentials[])config.getObject("default_apn"));
        if(directMode)
            return new HttpStreamConnection(config, context);
        String tlsMode = config.getProperty("TLSMODE");
        if(tlsMode != null && !"".equals(tlsMode))
            return new TlsSocketConnection(config, context);
        else
            return new SocketConnection(config, context);
    }

    @Override
    public void destroy()
    {
        // Drop the APN added for this session and restore the previously preferred one
        if(currentApnId != -1 && defaultApnId != -1)
        {
            // The session APN is deleted only when this session added it and it differs from the one being restored.
            if(currentApnId != defaultApnId && defaultApnId == insertedApnId)
                deleteApn(defaultApnId);
            setPreferredApn(currentApnId);
        }
        // With context cleared, any later call on this instance that needs it fails, so destroy
        // must come last.
        defaultApn = null;
        context = null;
    }

    /**
     * Applies the default APN as openConnection does, then checks every entry from
     * getAllNetworkInfo. If the array is null or no entry reports connected, it throws
     * UnknownHostException instead of returning a connection.
     */
    @Override
    public HttpNetworkConnection request(NetworkConfig config)
        throws SecurityException, IOException
    {
    	applyDefaultApn((AuthCredentials[])config.getObject("default_apn"));
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService("connectivity");
        NetworkInfo netInfos[] = cm.getAllNetworkInfo();
        boolean available = false;
        if(netInfos != null)
        {
            NetworkInfo ni[] = netInfos;
            int c = ni.length;
            for(int i = 0; i < c; i++)
            {
                NetworkInfo netInfo = ni[i];
                // Once a connected entry is found, short-circuiting skips isConnected on the
                // remaining entries.
                if(available || netInfo.isConnected())
                    available = true;
            }
        }
        if(!available)
        {
            throw new UnknownHostException("No network available");
        }else
        {
            return new HttpConnection(config, context);
        }
    }


}
