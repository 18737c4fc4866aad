package evridor.sdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.LinkedList;
import java.util.List;

/**
 CellInfoProvider : This class provides the current cell location
 and signal strength from the telephony service.
 */
public class CellInfoProvider implements CellInfoSource{
	/** TelephonyManager -  this gives us access to the cellID on android */
	private TelephonyManager telephonyManager = null;
	/** GSM cell id */
	private int cellId = 0;
	/** GSM location area code */
	private int locationAreaCode = 0; 
	/** Gets the MCC of the location that and gives us indication of which country we're in*/
	private int mobileCountryCode = 0;
	/** Gets the MNC of the location and gives us the carrier */
	private int mobileNetworkCode = 0;
	/** Signal strength value */
	private int signalStrength = 0;
	/** Last cell update */
	private long lastCellUpdate = 0;
	/** Last signal update */
	private long lastSignalUpdate = 0;
	/** This is used to tell if we're using an emulator */
	private boolean emulator = false;
	/** CDMA cell values */
	private int baseStationId; // CDMA ONLY
	
    private int systemId; // CDMA ONLY		
    
    private int networkId; // CDMA ONLY
    
    /** This is set if we're registered with the network and false otherwise. */
    private boolean inService;
    
    /** Carrier whose devices need the vzw_lbs location provider check */
    private static String carrierName = "verizon";
    
    /** Minimum interval between signal strength updates */
    private static final int UPDATE_INTERVAL_MS = 1000;
    
    private Context context = null;
    
    private CellStateListener phoneListener = null;
    
    private static CellInfoProvider instance = null;
    
    /** Returned when no telephony manager is available */
    List<NeighboringCellInfo> neighboringCells = null;
    
    
    /** Minimum interval between cell location refreshes */
    private static final long REFRESH_INTERVAL_MS = 15000;

    
    /**
     * Detects the emulator before touching telephony, so later reads return fixed values instead.
     * An exception during setup is logged and swallowed, which may leave the provider without a
     * telephony manager.
     */
    public CellInfoProvider(Context aContext){
        neighboringCells = new LinkedList<NeighboringCellInfo>();
        phoneListener = new CellStateListener(this);
    	this.context = aContext;
    	try{
	    	//let's see if we're in an emulator
	    	if("google_sdk".equals( Build.PRODUCT ) || "sdk".equals( Build.PRODUCT )){
	    		//We're in an emulator, let's fake it
	    		emulator = true;
	    	}
	    	if(telephonyManager == null) {
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if(telephonyManager != null){
                    // Cell location itself is not subscribed to. It is refreshed from the signal
                    // strength callback and on reads older than REFRESH_INTERVAL_MS.
                    telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
                }
	    	}
    	}catch(Exception ex){DebugLog2.logException(ex);}
    }
    
    /**
     * Refreshes only the GSM or only the CDMA fields, by current cell type; the other set keeps
     * its old values. lastCellUpdate is stamped on every non-emulator pass, even when the type is
     * unknown and nothing was read.
     */
    private void updateCellLocation(){
    	if(telephonyManager == null){
    		return;
    	}
    	if(emulator){
    		return;
    	}
    	//let's load the cellinfo - differentiate between gsm and cdma
    	switch(getCellType()){
	    	case TelephonyManager.PHONE_TYPE_GSM:{      
                GsmCellLocation loc = (GsmCellLocation)(telephonyManager.getCellLocation()); 
                if(loc != null){
                    cellId = loc.getCid();
                    locationAreaCode = loc.getLac();
					/*
					 * Get the Mobile Country Code (MCC)
					 * and Mobile Network Code (MNC).
					 */
					String networkOperator = telephonyManager.getNetworkOperator();
					// The operator string is the MCC (first three digits) followed by the MNC;
					// e.g. "310260" gives MCC 310 and MNC 260. A non-numeric part leaves any code
					// not yet assigned at its previous value.
					if (networkOperator != null) {
						if (networkOperator.length() > 0) {
							try {
								mobileCountryCode = Integer
										.parseInt(networkOperator.substring(
												0, 3));
								mobileNetworkCode = Integer
										.parseInt(networkOperator
												.substring(3));
							} catch (NumberFormatException e) {
							}
						}
					}
                }else{
                    // -1 marks a GSM cell with no location. Unlike all zeros, getGsmCellInfo still
                    // reports these values.
                    cellId = -1;
                    locationAreaCode = -1;
					mobileCountryCode = -1;
					mobileNetworkCode = -1;
                }
                break;
            }
            case TelephonyManager.PHONE_TYPE_CDMA:{
                CdmaCellLocation loc = (CdmaCellLocation)(telephonyManager.getCellLocation());
                if(loc != null){
                    baseStationId = loc.getBaseStationId();
                    systemId = loc.getSystemId();
                    networkId = loc.getNetworkId();
                }else{
                    baseStationId = -1;
                    systemId = -1;
                    networkId = -1;
                }
                break;
            }
    	}
    	
    	lastCellUpdate = System.currentTimeMillis();
    }
    
    /**
     * Compares the carrier name case-insensitively with the device brand, the SIM operator name
     * and the network operator name; one match is enough.
     */
    private boolean isCarrier(){
    	boolean bRetVal = false;
        String device = Build.BRAND.toLowerCase();
        TelephonyManager tm = (TelephonyManager)context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        String n1 = tm.getSimOperatorName();
        String n2=tm.getNetworkOperatorName();
        n1 = n1.toLowerCase();
        n2 = n2.toLowerCase();
        String lowercaseCarrier = carrierName.toLowerCase();
        if(n1.contains(lowercaseCarrier) || device.contains(lowercaseCarrier) || n2.contains(lowercaseCarrier)){
        	bRetVal = true;
        }
        return bRetVal;
    }
    
    /**
     * Lazily creates the shared instance. Once it exists, aContext is ignored; destroy() clears it
     * so the next call builds a new one.
     */
    public static CellInfoProvider getInstance(Context aContext){
    	if(instance == null){
    		instance = new CellInfoProvider(aContext);
    	}
    	return instance;
    }
    
    /**
     * NEIGHBORING CELL LOCATION
    **/
    public List<NeighboringCellInfo> getNeighboringCells (){
    	// Without a telephony manager, an empty list is returned rather than null.
    	if(telephonyManager != null){
    		return telephonyManager.getNeighboringCellInfo();
    	}else{
            return neighboringCells;
    	}
    }
    
	/**
	 * 
	 * getCellType - get the phone type of the current cell location.
	*/
    @Override
    public int getCellType(){
    	// The emulator is always treated as CDMA, matching the fixed values from getCdmaCellInfo.
    	if(emulator) return TelephonyManager.PHONE_TYPE_CDMA;
    	int retVal = TelephonyManager.PHONE_TYPE_NONE;
    	// The type comes from the class of the current cell location; with no manager or no
    	// location it stays PHONE_TYPE_NONE.
    	if(telephonyManager != null){
    		CellLocation loc = telephonyManager.getCellLocation();
    		 if(loc != null ){
    			 if(GsmCellLocation.class.isInstance(loc)){
    				retVal = TelephonyManager.PHONE_TYPE_GSM;
    			 }else if(CdmaCellLocation.class.isInstance(loc)){
    				 retVal = TelephonyManager.PHONE_TYPE_CDMA;
    			 }
    		 }
    	}
		return retVal;
	}
	
	@Override
	public TileCoordinate getCdmaCellInfo(){
    	// Fixed values so the emulator always has a CDMA cell to report.
    	if(emulator) return new TileCoordinate(2, 55,5777,-87);
		// All-zero ids mean nothing has been read yet, since the fields start at 0, and give null.
		// -1 values from a missing location are still returned.
		if(getCellType() == TelephonyManager.PHONE_TYPE_CDMA){
			TileCoordinate retVal = null;
			//is the cell data older than the refresh interval?
			if(System.currentTimeMillis() - lastCellUpdate >= REFRESH_INTERVAL_MS){
                updateCellLocation();
			}
			//no cell data available
			if(systemId == 0 && networkId == 0 && baseStationId == 0){
				return null;
			}
			//take the signal strength from the shared instance
			CellInfoProvider temp = getInstance(null);
			if(temp != null){
				signalStrength = temp.readSignalStrength();
			}
			retVal = new TileCoordinate (systemId, networkId, baseStationId, signalStrength);

			return retVal;
		}else{
			//return null - don't have CDMA info, can't do a location update.
			return null;
		}
	}
	
	@Override
	public CellId getGsmCellInfo(){
		// Same refresh rule as getCdmaCellInfo. All four codes at zero mean nothing has been read
		// yet and give null.
		if(getCellType() == TelephonyManager.PHONE_TYPE_GSM){
			CellId retVal = null;
			//is the cell data older than the refresh interval?
			if(System.currentTimeMillis() - lastCellUpdate >= REFRESH_INTERVAL_MS){
                updateCellLocation();
			}
			//instead of sending it up, just return NULL
			if(mobileCountryCode == 0 && mobileNetworkCode == 0&& locationAreaCode == 0 && cellId == 0){
				return null;
			}
			//take the signal strength from the shared instance
			CellInfoProvider temp = getInstance(null);
			if(temp != null){
				signalStrength = temp.readSignalStrength();
			}
			retVal = new CellId(mobileCountryCode, mobileNetworkCode, locationAreaCode, cellId, signalStrength);

			return retVal;
		}else{
			//return null - don't have GSM info, can't do a location update.
			return null;
		}
	}

	@Override
	public int readSignalStrength()
	{
		// The unit depends on the cell type: CDMA dBm or the GSM signal strength value. It is -1
		// for an unknown type and 0 before the first accepted update.
		return signalStrength;
	}

	/**
	 * 
	 * release : nothing to release on this platform.
	 **/
	@Override
	public void release()
	{
	}
	
	/**
	 * 
	 * isLocationAllowed
	 * 
	 *  On devices of the checked carrier, location is only allowed
	 *  when vzw_lbs is among the allowed location providers.
	 *  On all other devices location is allowed.
	 */
	@Override
	public boolean isLocationAllowed() {
		// Only devices matched by isCarrier are restricted; a null context allows location.
		if( context != null && isCarrier() ){
			if(Settings.Secure.getString(context.getContentResolver(),Settings.Secure.LOCATION_PROVIDERS_ALLOWED).toLowerCase().contains("vzw_lbs")){
				//vzw_lbs is allowed
				return true;
			}else{
				return false;
			}
		}else{
			return true;
		}
    }

	/**
	 * 
	 * getDeviceId
	 * 
	 * Returns the device id from the TelephonyManager.
	 */
	@Override
	public String getDeviceId() {
		// These accessors use telephonyManager, which destroy() sets to null.
		return telephonyManager.getDeviceId();
	}

    @Override
    public String getPhoneNumber(){
		return telephonyManager.getLine1Number();
    }
    
	/**
	 * 
	 * isInCall - true unless the call state is idle
	 * 
	 */
	@Override
	public boolean isInCall() {
		return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}
	
	

	/**
	 * 
	 * destroy
	 * 
	 * Unregisters the PhoneStateListener and drops the shared instance,
	 * so that the listener can be garbage collected.
	 */
	@Override
	public synchronized void destroy() {
		// Unregister to get rid of event generation.
		if (telephonyManager != null && phoneListener != null) {
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			// Clearing the listener's owner makes any callback still delivered return early.
			phoneListener.destroy();
		}
		phoneListener = null;
		telephonyManager = null;
		// Dropping the shared instance makes the next getInstance build a new provider.
		instance = null;
	}
	/**
	 * gets the last measured signal strength
	 */
	public int getSignalStrength(){
		return signalStrength;
	}
	
	/**
	 * CellStateListener - listens for service state and signal strength
	 * changes and updates the owner.
	 * 
	 */
	static class CellStateListener extends PhoneStateListener {

			CellInfoProvider owner;

			public CellStateListener(CellInfoProvider aOwner) {
				super();
				owner = aOwner;
			}
			
			public void destroy(){
				owner = null;
			}

			@Override
			public void onServiceStateChanged (ServiceState aServiceState){
				// inService is true only for STATE_IN_SERVICE; every other state clears it.
				if(owner == null){
					return;
				}
				if(aServiceState.getState() == ServiceState.STATE_IN_SERVICE){
					owner.inService = true;
				}else{
					owner.inService = false;
				}
			}
				
			
			@Override
            public void onSignalStrengthsChanged(SignalStrength aStrength)
            {
        		//at most one update per second
        		//every time we send, we update cell info (time permitting)
			    synchronized(this){
			        try{
			            if(owner == null){
                            return;
			            }else{
			                long updateTimestamp = System.currentTimeMillis();
                            // Updates closer than UPDATE_INTERVAL_MS apart are dropped entirely,
                            // signal value included; e.g. updates at 0, 600 and 1200 ms keep the
                            // first and the third.
                            if(updateTimestamp - owner.lastSignalUpdate > UPDATE_INTERVAL_MS){
                                owner.lastSignalUpdate = updateTimestamp;
                                // Refreshes the cell fields on every accepted update, regardless
                                // of REFRESH_INTERVAL_MS.
                                owner.updateCellLocation();
                                super.onSignalStrengthsChanged(aStrength);
                                //if this is a CDMA location, report the signal strength
                                if(owner.getCellType() == TelephonyManager.PHONE_TYPE_CDMA){
                                    // CDMA strength is stored in dBm. GSM stores its signal
                                    // strength value, and any other type stores -1.
                                    owner.signalStrength = aStrength.getCdmaDbm();
                                }else if(owner.getCellType() == TelephonyManager.PHONE_TYPE_GSM){
                                    owner.signalStrength = aStrength.getGsmSignalStrength();
                                }else{
                                    owner.signalStrength = -1;
                                }
                            }
			            }
                    }catch(Exception ignored){
                    }
			    }
            }
		}
}
