package com.sollevel.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.sollevel.util.EncryptionUtil;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.util.ArrayList;

/**
 * Static helpers over the single private preference file named by ACA_STATE_PREF; every write goes
 * through commit, so it is synchronous.
 */
public class AcaPreference {

	private static final String TAG = "OM.AcaPreference";
	public static final String ACA_STATE_PREF = "aca_state_pref";
	private static final String ACA_UI_STATE = "aca_ui_state";
	private static final String ACA_DOMAIN_LIST_SIZE = "aca_domain_list_size";
	private static final String CLIENT_BASE_VERSION = "client_base_version";
	private static final String ACA_DEACTIVATED = "aca_deactivated";
    private static final String PROFILE_ID = "profile_id";
	private static final String NON_ACA_PWD_ENC_KEY = "non_aca_pwd_enc_key";
	private static final String NON_ACA_PREFIX ="non_aca_prefix";
	private static final String NON_ACA_USERNAME = "non_aca_username";
	private static final String NON_ACA_DOMAIN = "non_aca_domain";
	private static final String NON_ACA_USEROPTION = "non_aca_useroption";
	

	/**
	 * Clears every key in the file, including the stored AES key, so any saved encrypted password
	 * can no longer be decrypted afterwards.
	 */
	public static void clearPref(Context ctx) {
		SharedPreferences sPref = getACAPref(ctx);
		SharedPreferences.Editor editor = sPref.edit();
		editor.clear();
		editor.commit();
	}

	public static int getAcaUIState(Context ctx) {
		SharedPreferences sPref = getACAPref(ctx);
		int ret = sPref.getInt(ACA_UI_STATE, 0);
		return ret;
	}

	public static void setAcaUIState(Context ctx, int state) {
		SharedPreferences sPref = getACAPref(ctx);
		SharedPreferences.Editor editor = sPref.edit();
		editor.putInt(ACA_UI_STATE, state);
		editor.commit();
	}
	/**
	 * Reads the saved size first and then keys domainList_0 to domainList_(size-1); a missing
	 * entry comes back as a null element in the list.
	 */
	public static ArrayList<String> getAcaDomainList(Context ctx) {
		ArrayList<String> ret = new ArrayList<String>();
		SharedPreferences sPref = getACAPref(ctx);
		int count = sPref.getInt(ACA_DOMAIN_LIST_SIZE, 0);
		for (int i = 0; i < count; i++) {
			String key = "domainList_"+i;
			String domain = sPref.getString(key, null);
			ret.add(domain);
		}
		return ret;
	}

	/**
	 * A null list stores a size of 0 but leaves the old domainList_ keys in place; they stop being
	 * read because only the size bounds the lookup.
	 */
	public static void setAcaDomainList(Context ctx, ArrayList<String> list) {
		SharedPreferences sPref = getACAPref(ctx);
		SharedPreferences.Editor editor = sPref.edit();
		if (list != null) {
			// Entries at or beyond the new size are never removed, e.g. shrinking from 5 to 2
			// leaves domainList_2 to domainList_4 stored but unread.
			editor.putInt(ACA_DOMAIN_LIST_SIZE, list.size());
			for (int i = 0; i < list.size(); i++) {
				String key = "domainList_"+i;
				editor.remove(key);
				editor.putString(key, list.get(i));
			}
		} else {
			editor.putInt(ACA_DOMAIN_LIST_SIZE, 0);
		}
		editor.commit();
	}

	private static SharedPreferences getACAPref(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(ACA_STATE_PREF, Context.MODE_PRIVATE);
		return sp;
	}
	/*
	 * User Based attributes
	 */
	
	/**
	 * Api to save the user credentials
	 * @param context
	 * @param prefix
	 * @param username
	 * @param domain
	 * @param password
	 */
    public static void saveNonAcaCredentials(Context context, String prefix, String username, String domain, String password)
    {
        SharedPreferences prefs = getACAPref(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(NON_ACA_PREFIX, prefix);
        editor.putString(NON_ACA_USERNAME, username);
        editor.putString(NON_ACA_DOMAIN, domain);
        // The password is encrypted before it is stored under NON_ACA_USEROPTION; the other three
        // fields are saved as given.
        String enc_password = encryptNonAcaCred(context,password);
        editor.putString(NON_ACA_USEROPTION, enc_password);
        editor.commit();
    }
	/**
	 * Returns the prefix stored
	 * @param context
	 * @return
	 */
    public static String getNonAcaPrefix(Context context)
    {
        SharedPreferences prefs = getACAPref(context);
        return prefs.getString(NON_ACA_PREFIX, "");
    }
    /**
     * Returns the username stored
     * @param context
     * @return
     */
    public static String getNonAcaUserName(Context context)
    {
        SharedPreferences prefs = getACAPref(context);
        return prefs.getString(NON_ACA_USERNAME, "");
    }
    /**
     * Returns the domain stored
     * @param context
     * @return
     */
    public static String getNonAcaDomain(Context context)
    {
        SharedPreferences prefs = getACAPref(context);
        return prefs.getString(NON_ACA_DOMAIN, "");
    }
    /**
     * Returns the password stored
     * @param context
     * @return
     */
    public static String getNonAcaPwd(Context context)
    {
        SharedPreferences prefs = getACAPref(context);
        // When nothing has been saved, the empty default is still passed to the decrypt call.
        String password = decryptNonAcaCred(context,prefs.getString(NON_ACA_USEROPTION, ""));
        return password;
    }
    /**
     * An internal Api to create AES secret key and store the key
     * @param context
     * @return
     */
    private static String getNonAcaSecretKey(Context context)
    {
        // Returns the stored key, or creates one on first use; the finally block always writes the
        // key back, even if creation threw and key is still null.
        SharedPreferences prefs = getACAPref(context);
        String key = prefs.getString(NON_ACA_PWD_ENC_KEY, null);
        try {
            if(StringUtil.isNullOrEmpty(key)){
                key = EncryptionUtil.getAESKey();
            }
        } catch(Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            SharedPreferences.Editor editor = getACAPref(context).edit();
            editor.putString(NON_ACA_PWD_ENC_KEY, key);
            editor.commit();
        }

        return key;
    }
    /**
     * An internal api to encrypt the user password 
     * @param context
     * @param password
     * @return
     */
    private static String encryptNonAcaCred(Context context, String password)
    {
        String key = getNonAcaSecretKey(context);
        return EncryptionUtil.encryptDataUsingAES(key, password);
    }
    /**
     * An internal api to decrypt the password stored
     * @param context
     * @param encCred
     * @return
     */
    private static String decryptNonAcaCred(Context context, String encCred)
    {
        String key = getNonAcaSecretKey(context);
        // Encryption passes the key string as it is, but decryption Base64-decodes it first; both
        // depend on EncryptionUtil using the same key form.
        return EncryptionUtil.decryptDataUsingAES(Base64.decode(key, Base64.DEFAULT),encCred);
    } 

	/**
	 * Stores whether ACA is deactivated or not and also the client base version
	 * @param ctx
	 * @param isAcaDeactivated
	 * @param clientBaseVersion
	 */

	public static void setAcaDeactivationStateAndVersion(Context ctx, Boolean isAcaDeactivated, int clientBaseVersion){
		SharedPreferences sPref = getACAPref(ctx);
		SharedPreferences.Editor editor = sPref.edit();
		// The Boolean is auto-unboxed here, so a null argument throws NullPointerException.
		editor.putBoolean(ACA_DEACTIVATED, isAcaDeactivated);
		editor.putInt(CLIENT_BASE_VERSION, clientBaseVersion);
		editor.commit();
	}
	
	/**
	 * Save only the client Base version to shared preference.
	 * @param ctx
	 * @param clientBaseVersion
	 */
	public static void saveClientBaseVersion(Context ctx, int clientBaseVersion){

        SharedPreferences sPref = getACAPref(ctx);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putInt(CLIENT_BASE_VERSION, clientBaseVersion);
        editor.commit();
    }

	/**
	 * Returns the stored client base version.
	 * @param ctx
	 * @return
	 */
	public static int getClienBaseVersion(Context ctx){

		SharedPreferences sPref = getACAPref(ctx);		
		// The default is 0 when no version has been saved.
		int ret = sPref.getInt(CLIENT_BASE_VERSION, 0);
		return ret;
	}

	//Sets the deactivated state of ACA flow
	public static void setAcaDeactivated(Context ctx, boolean deactivated){

		SharedPreferences sPref = getACAPref(ctx);
		SharedPreferences.Editor editor = sPref.edit();
		editor.putBoolean(ACA_DEACTIVATED, deactivated);
		editor.commit();
	}

	//Gets the deactivated state of ACA flow
	public static boolean getAcaDeactivated(Context ctx){
		boolean isDeactivated = false;
		SharedPreferences sPref = getACAPref(ctx);
		isDeactivated = sPref.getBoolean(ACA_DEACTIVATED, false);
		return isDeactivated;
	}

    //Sets the profile id
    public static void setProfileId(Context ctx, String profileId){

        SharedPreferences sPref = getACAPref(ctx);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putString(PROFILE_ID, profileId);
        editor.commit();
    }

    //Gets the profile id
    public static String getProfileId(Context ctx){
        // Returns an empty string when no profile id has been stored.
        String profileId = "";
        SharedPreferences sPref = getACAPref(ctx);
        profileId = sPref.getString(PROFILE_ID, "");
        return profileId;
    }

}
