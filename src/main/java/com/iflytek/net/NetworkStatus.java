/*
 * Answers connectivity questions for one context. The constructor snapshots the active network
 * once, so both subtype methods describe the network as it was at construction.
 * hasConnectedNetwork instead asks the ConnectivityManager afresh on every call. Create a new
 * instance to see a changed network.
 */
package com.iflytek.net;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network status
 *
 * <p>get the current network type.</p>
 * <p>get the current network status.</p>
 */
public final class NetworkStatus 
{
    /**
     * the type and extra info of the active network
     */
    private NetworkInfo networkInfo = null;
    
    /**
     * class to answer queried about the state of network connectivity
     */
    private ConnectivityManager connectivityManager = null;
    
    /**
     * object to permit access to a ContentProvider's data
     */
    private ContentResolver contentResolver = null;
    
    
    /**
     * Application context
     */
    private Context context = null;
       
    /**
     * Construction
     * @param context the application context
     */
    public NetworkStatus(Context context)
    {
        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // getActiveNetworkInfo returns null when no network is active; both subtype methods check
        // for that instead of throwing.
        networkInfo = connectivityManager.getActiveNetworkInfo();
        
        contentResolver = context.getContentResolver();
        
        this.context = context;
    }
    
    public int getNetworkSubtype()
    {
    	// Three outcomes from the snapshot: 0 without an active network, -1 on WiFi, otherwise the
    	// subtype code NetworkInfo reports for the mobile connection.
    	return this.networkInfo == null?0:this.networkInfo.getType() == ConnectivityManager.TYPE_WIFI?-1:this.networkInfo.getSubtype();
    }

    /**
     * Get the current network subtype name
     * @return "unknown" without an active network, "wifi" for WiFi, else the subtype name
     */
    public String getNetworkSubtypeName()
    {
        return networkInfo == null?"unknown":networkInfo.getType() == ConnectivityManager.TYPE_WIFI? "wifi" : networkInfo.getSubtypeName(); 
    }
    
    /**
     * Has connected network ?
     * @return true if there is one network at least has been connected
     */
    public boolean hasConnectedNetwork()
    {
        NetworkInfo[] networks = connectivityManager.getAllNetworkInfo(); 
        
        boolean isConnected = false;
        
        // A null array is guarded in the loop condition and gives false; any network in the
        // CONNECTED state, of any type, makes it true.
        for(int i=0; networks!=null && i<networks.length; ++i)
        {
            if(networks[i].getState() == NetworkInfo.State.CONNECTED)
            {
                isConnected = true;
                break;
            }
        }
        
        return isConnected;
    }
}
