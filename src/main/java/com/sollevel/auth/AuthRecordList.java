package com.sollevel.auth;

import android.content.Context;

import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.data.IpassNwRecord;
import com.sollevel.data.IpassNwRecordList;
import com.sollevel.jsonlog.connection.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * List of AuthNetworkRecord.
 * 	- isExclusive property indicates if the list came from a clear-all (true)
 * 	  or incremental set (false).   
 */
public class AuthRecordList {
	
	/**
	 * All access to this list goes through synchronized methods except the constructors.
	 */
	private final ArrayList<AuthNetworkRecord> mList = new ArrayList<AuthNetworkRecord>();
	
	private boolean mExclusive;
	private static final String TAG = "SMC.AuthRecordList";
	
	/**
	 * Construct a AuthRecordList, optionally dropping duplicate records
	 * @param authRecordList -> a list of  AuthNetworkRecord
	 * @param isClearAll -> true to drop duplicate records
	 * @param isExclusive -> to indicate if the list is from clear-all or incremental.
	 */
	public AuthRecordList(Context context, List<AuthNetworkRecord> authRecordList, boolean isClearAll, boolean isExclusive) {
		mExclusive = isExclusive;
		HashSet<String> uniqueSet = new HashSet<String>();
		String nwRecordAsString;
        for (final AuthNetworkRecord n : authRecordList) {
        	nwRecordAsString = n.toString(context);
        	// Duplicates, compared by toString(context), are dropped only when isClearAll is true;
        	// otherwise every record is kept.
        	if(isClearAll && uniqueSet.contains(nwRecordAsString)) {
        		continue;
        	}
        	mList.add(n);
        	uniqueSet.add(nwRecordAsString);
        }
	}
	
	
    public AuthRecordList(List<AuthNetworkRecord> nwRecordList, boolean isExclusive) {
    	mExclusive = isExclusive;
    	if (nwRecordList != null) {
    		mList.addAll(nwRecordList);
    	}
        log();
    }
     
     /**
      * Log the content of the AuthRecordList
      */
     public synchronized void log() {
    	 int i=0;
    	 for(AuthNetworkRecord record : mList) {
    		 Log.d(TAG, "Network: "+record.getNwRecord().getSsid() +"-AuthRecord ("+i+") => "+ record.getAuthMethod().name());
    		 i++;
    	 }
     }
     
     public synchronized String getLogString() {
    	 StringBuffer data = new StringBuffer();
    	 int i=0;
    	 for(AuthNetworkRecord record : mList) {
    		 String recordString = String.format("Network:%s -AuthRecord(%s) "
    				 			 + " => %s\n", record.getNwRecord().getSsid(), i,
			 		 record.getAuthMethod().name());
    		 data.append(recordString);
    		 i++;
    	 }
    	 return data.toString();
     }
     
     /**
      * Add an Authentication record to the list
      * @param authNetworkRecord
      */
     public synchronized void add(AuthNetworkRecord authNetworkRecord){
    	 mList.add(authNetworkRecord);
     }
     
     /**
      * Returns the size of the list
      * @return the total number of authentication records in the list
      */
     public synchronized int size() {
     	return mList.size();
     }
     
     /** 
      * Enable  all entries in this list.  
	  */
     public synchronized void enableAllRecords()
     {
     	for(AuthNetworkRecord a: mList)
						a.setEnabled(true);
     }
     
     /**
      * Gets an authentication network record from the list.
      * @param i  position of item in the list, 0 refers to the first entry.
      * @return  null if the index is -1 or not less than the list size, or the AuthNetworkRecord
      * otherwise.
      */
     public synchronized AuthNetworkRecord get(int i) {
     	// Any index other than -1 that is negative is passed to ArrayList.get and throws.
     	return (i==-1) ? null : ((i<mList.size()) ? mList.get(i) : null);
     }
     
     /** Check to see if the only authentication record present here is a user probe record
      *  @return true if user-probe is only auth record present.
      */
     public synchronized boolean hasOnlyUserProbeAuthRecord()
     {
         // Null entries are skipped; an empty list or an all-null list returns false.
         boolean hasUserProbe = false, hasOtherAuth = false;
         for (int i=0; i<mList.size(); i++) {
             if (mList.get(i) != null) {
                 if (!mList.get(i).isThemisUserProbe()) {
                     hasOtherAuth = true;
                     break;
                 }
                 else hasUserProbe = true;
             }
         }
         // True only when at least one user probe exists and every non-null record is one.
         return hasUserProbe && !hasOtherAuth;
     }
     
     /** Set the enabled flag to false for all non-OFFLOAD records, so that
      *  the authenticator sequence sees only OFFLOAD records.
      */
     public synchronized void skipNonOffloadRecords(Context context) {
     	for(AuthNetworkRecord a: mList) {
     	    IpassNwRecord nwRecord = a.getNwRecord();
     		if(!nwRecord.isForcedAutoConnectEnabled(context)) {
     			a.setEnabled(false); // Disabled - will be skipped.
     		}
     	}
     }
     
     /**
      * Check to see if any enabled record in the list requires credentials
      * @return true if an enabled record requires credentials
      */
     public synchronized boolean requiresCredentialsVerification() {
    	 for(AuthNetworkRecord a: mList) {
    		 if(a.isEnabled() && a.requiresCreds()) {
    			 return true;
    		 }
    	 }
    	 return false;
     }
     
     /**
      * Checks to see if the record list contains an enabled record with the specified authentication method
      * @param  authMethod the authentication method
      */
     public synchronized boolean isContainsAuthMethod(EnumAuthenticationMethod authMethod) {
    	 for(AuthNetworkRecord a: mList) {
    		 if(a.isEnabled()) {
        		 if(a.getAuthMethod() == authMethod ) {
        			 return true;
        		 }
    		 }
    	 }
    	 return false;
     }
     
     /**
      * Get the unique network records from the listed AuthNetworkRecords
      * @return
      */
     public synchronized IpassNwRecordList getUniqueNwRecords() {
    	 IpassNwRecordList uniqueNwList = new IpassNwRecordList();
    	 Set<IpassNwRecord> uniqueSet = new HashSet<IpassNwRecord>();
    	 IpassNwRecord nwRecord;
    	 for(AuthNetworkRecord a: mList) {
    		 nwRecord = a.getNwRecord();
    		 if(!uniqueSet.contains(nwRecord)) {
    			 uniqueSet.add(nwRecord);
    			 uniqueNwList.add(nwRecord);
    		 }
    	 }
    	 return uniqueNwList;
     }
     
     /*
      * Set the list as being from incremental or independent list
      */
     public void setExclusive(boolean exclusive)
     {
    	 this.mExclusive = exclusive;
     }
     
     /** Check if the list represents the state of *all* available networks (i.e., a 'clear-all')
      */
     public boolean isExclusive() { return mExclusive; }
     
     /**
      * Get the auth record list based on the authentication method
      * @param authMethod
      * @return
      */
     public synchronized List<AuthNetworkRecord> getAuthRecordsForAuthMethod(EnumAuthenticationMethod authMethod) {
    	 List<AuthNetworkRecord> authNWRecordList = new ArrayList<AuthNetworkRecord>();
    	 for(AuthNetworkRecord a: mList) {
    		 if(a.getAuthMethod() == authMethod) {
    			 authNWRecordList.add(a);
    		 }
    	 }
    	 return authNWRecordList;
     }
     
     
     public synchronized List<AuthNetworkRecord> getAllRecords() {
    	 // A copy, so callers can iterate without holding this object's lock.
    	 return new ArrayList<AuthNetworkRecord>(mList);
     }
     
     /*
      * Remove all the records from the list.
      */
     public synchronized void dropAllRecords() {
    	 mList.clear(); 
     }
          
     /**
      * Disable all the Themis Probe records
      * 
      * @param lanConnectedNwTypeStr
     */
     public synchronized void skipThemisProbeRecords(String lanConnectedNwTypeStr, boolean drop8021x) {
    	 // Iterates a copy; records are only disabled, so the copy guards nothing in the list
    	 // itself.
    	 List<AuthNetworkRecord> tmpList = new ArrayList<AuthNetworkRecord>(mList);
    	 Iterator<AuthNetworkRecord> iterator = tmpList.iterator();
    	 AuthNetworkRecord a;
    	 while (iterator.hasNext()) {
    		 a = iterator.next();
     		 if (a.isThemisProbe()) {
    			 // With drop8021x set, FHIS2 probe records stay enabled; all other probe records
    			 // are disabled.
    			 if(!drop8021x || (a.getAuthMethod() != EnumAuthenticationMethod.FHIS2)) { // if flag is enabled, don't disable FHIS2 auth records.
                     Log.w(TAG, "Disabling auth record for::", lanConnectedNwTypeStr);
    				 a.setEnabled(false);
    			 }
    		 }
    	 }
     }


    /**
     *  Discard nwList records with any of the listed authentication methods.
     *  Except for one record (first found) - which is always kept
     */
    public synchronized void discardRecords(List<EnumAuthenticationMethod> authMethodList) {
        // Keeps the first record whose method is in the list and removes every later match, in
        // list order.
        boolean isAuthFound = false;
        Iterator<AuthNetworkRecord> iterator = mList.iterator();
        while (iterator.hasNext()) {
            AuthNetworkRecord nwRecord = iterator.next();
            if (authMethodList.contains(nwRecord.getAuthMethod())) {
                if (isAuthFound) { // If auth record is already found, remove that entry.
                    iterator.remove();
                } else {
                    isAuthFound = true;
                }
            }
        }
    }


    /*
    * Checks if the auth record list contain specified auth method.
    *
    * */
    public synchronized boolean hasAuthMethod(EnumAuthenticationMethod authMethod) {
        List<EnumAuthenticationMethod> authMethodList = Collections.singletonList(authMethod);
        return hasAuthMethod(authMethodList);
    }

    /**
     * Checks if the auth record list contains any of the specified auth methods.
     * Returns true when a record's auth method is in the specified list.
     */
    public synchronized boolean hasAuthMethod(List<EnumAuthenticationMethod> authMethodList) {
        for (AuthNetworkRecord authNwRecord : mList) {
            EnumAuthenticationMethod authMethod = authNwRecord.getAuthMethod();
            if (authMethodList.contains(authMethod))
                return true;
        }
        return false;
    }

}
