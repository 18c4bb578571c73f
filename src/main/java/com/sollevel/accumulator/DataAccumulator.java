package com.sollevel.accumulator;

import android.content.Context;

import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.Util;
import com.sollevel.util.iPassThread;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Used to contain all OMAccumulators used by the SDK.
 *
 */
public class DataAccumulator {

    /**
     * Process-wide registry of accumulators keyed by name; the map itself is not synchronized, so
     * only getInstance is guarded.
     */
    private static final String TAG = "OM.DataAccumulator";
    private HashMap <String, OMAccumulator>  mAccumulatorMap;
    private final String OM_DIAGNOSTICS_XML = "OMDiagnostic.xml";
    
    private static DataAccumulator mInstance = null;
    
    private DataAccumulator() {
        mAccumulatorMap = new HashMap<String, OMAccumulator>();
    }
    
    
    /**
     * Lazy singleton; the synchronized keyword keeps two threads from creating separate instances.
     */
    synchronized public static DataAccumulator getInstance()
    {
        if ( mInstance == null )
        {
            mInstance = new DataAccumulator();
            return mInstance;
        }
        else {
            return mInstance;
        }
    }
    
    // Add a new OMAccumulator to the Data Accumulator
    public boolean addAccumulator(OMAccumulator accumulator) {
        // Rejects null, unnamed, or already-registered accumulators and returns false instead of
        // overwriting.
        if (accumulator == null) {
            return false;
        }
        
        String name = accumulator.getName();
        if (StringUtil.isNullOrEmpty(name)) {
            Log.e(TAG, "Failed to add accumulator as it does not contain a name");
            return false;
        }
        
        if (mAccumulatorMap.containsKey(name)) {
            Log.e(TAG, String.format("Failed to add accumulator %s as it already exists", name));
            return false;
        }
               
        mAccumulatorMap.put(name, accumulator);
        Log.i(TAG, String.format("Added new accumulator %s", name));
        
        return true;
    }
    
    // Replaces the an existing accumulator with a new accumulator. 
    // If the previous accumulator does not exists, then it just adds the new accumulator
    public void replaceAccumulator(String oldAccumulatorName, OMAccumulator newAccumulator) {
        // If the previous accumulator does not exists, then just add it
        if (!mAccumulatorMap.containsKey(oldAccumulatorName)) {
            addAccumulator(newAccumulator);
            return;
        }
        // The new accumulator is stored under the old name, not its own name, and is not checked
        // for null here.
        mAccumulatorMap.remove(oldAccumulatorName);
        mAccumulatorMap.put(oldAccumulatorName, newAccumulator);
        Log.i(TAG, String.format("replaced %s accumulator with new instance", oldAccumulatorName));
    }
    
    // Get the OMAccumulator by name
    public OMAccumulator getAccumulator(String accumName) {
        return mAccumulatorMap.get(accumName);
    }
    
    // Remove the existing accumulator. 
    // If the accumulator does not exist, does nothing
    public void removeAccumulator(String accumName) {
        mAccumulatorMap.remove(accumName);
    }
    
    // Returns true if the Accumulator name already exists
    public boolean containsAccumulator(String accumName) {
        return mAccumulatorMap.containsKey(accumName);
    }
    
    /**
     * Appends the filtered accumulator text to one shared diagnostics file, starting over once it
     * passes 2 MB (2 * 1024 * 1024 = 2,097,152 bytes).
     */
    private void serializeToDiagFile(Context context, OMAccumulator accumulator) {
        try {
            if (accumulator != null) {
                File dir = context.getDir("LOG", Context.MODE_PRIVATE);
                String path = dir.getPath() + "/" + OM_DIAGNOSTICS_XML;
                File file = new File(path);
                
                if (!file.exists()) {
                    file.createNewFile();
                } 
                else {
                    // If file is greater than 2 MB delete and recreate
                    if (file.length() > 2 * 1024 * 1024) {
                        file.delete();
                        
                        // Re-create the empty file
                        file.createNewFile();
                    }
                }
                
                // Append mode, so each call adds one line after earlier entries.
                FileWriter fw = new FileWriter(file, true);
                BufferedWriter bw = new BufferedWriter(fw);
                
                // Filter the accumulator string as its very verbose to show even in diagosticMode=1
                bw.write(Util.getLogFilteredString(accumulator.toString(), 1));
                bw.newLine();
                bw.flush();
                bw.close();
                
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } 
    }
    
    
    /**
     * Only the "ConnectionInfo" accumulator is written on a background thread; others are written
     * at once. Both paths get a clone, so later changes to the live accumulator do not affect what
     * is written.
     */
    public void serializeAccumulator(Context context, OMAccumulator accumulator) {
        if (accumulator != null) {
        	if(accumulator.getName() != null && accumulator.getName().equals("ConnectionInfo") )
        	{
        		SerializerThread serializerThread = new SerializerThread(context, accumulator.clone());
            	serializerThread.start();
        	}
        	else
        	{
        		serializeToDiagFile(context,accumulator.clone());
        	}

        }
    }

    //Serialize in the current thread instead of a new thread      
    public void serializeSync(Context context, OMAccumulator accumulator)
    {                                                                                            
            // run() is called directly, so the work happens on the caller's thread, and the
            // accumulator is not cloned.
            SerializerThread serializerThread = new SerializerThread(context, accumulator);       
            serializerThread.run();                                                                
    }                                                                                       
        

    /**
     * A Thread to handle Serilize Jobs
     *
     */
    
    private class SerializerThread extends iPassThread {
    	
    	final OMAccumulator accumulator;
    	final Context context;
  
    	public SerializerThread(Context context, OMAccumulator accumulator)
    	{
    		super("OM.SerializerThread");
    		this.accumulator = accumulator;
    		this.context = context;
    	}
    	
    	@Override
    	public void run()
    	{	 
    		try
    		{
    			// Without a name there is no folder to write into, so nothing is saved.
    			if(this.accumulator == null || StringUtil.isNullOrEmpty(this.accumulator.getName()))
    			{
    				return;
    			}
            //Get the name of the folder to create
            File dir = context.getDir("LOG", Context.MODE_PRIVATE);
            // Make a new directory with the accumulator's name
            String path = dir.getPath() + "/" + this.accumulator.getName();
            File file = new File(path);
            boolean result = true;
            if (!file.exists()) {
                result = file.mkdir();
                if (!result) {
                    Log.e(TAG, "MKDIR result is false!");
                }
            }
            
            if (result) {
                 //Check the number of files in the file path.  If it has more than 50 then delete the 10 oldest ones
				File[] listFiles = file.listFiles();
				
                if(listFiles == null)
                {
                	return;
                }
                
                // Once the folder holds 50 or more files, the 10 oldest are removed before the new
                // one is written.
                if (listFiles.length >= 50) {   
                    deleteOldestFiles(path);
                }
                
                OMAccumulator netInfo = this.accumulator.getAccumulator(AccumulatorKeys.NETWORK_INFO);
                // Without network info there is no SSID for a file name, so the data goes to the
                // shared diagnostics file instead.
                if(netInfo == null)
                {
                	//If we don't have a network info accumulator, we will write it to the regular diag file 
                	//Write the accumulator data to a file
                	serializeToDiagFile(context,this.accumulator);
                	return;
                }
                
                String ssid = netInfo.getValue(AccumulatorKeys.SSID);
				String timeStamp = this.accumulator.getValue(AccumulatorKeys.DEVICE_TIME);
                String sessionId = this.accumulator.getValue(AccumulatorKeys.BASE_SESSION_ID);
                // make sure ssid & session id never null
                if (StringUtil.isNullOrEmpty(ssid)) {
                	ssid = "";
                }
                if (StringUtil.isNullOrEmpty(sessionId)) {
                	sessionId = "";
                }
				// File name is time-ssid-session.json, e.g. 20130712T094203Z-Home-abc.json; an
				// unparsable time gives an empty leading part.
				String fileName = formatConnectionStartTime(timeStamp) + "-" + Util.invalidCharacterCheck(ssid) + "-" + sessionId + ".json";
                path += "/" + replceAllInvalidCharacters(fileName);
                
				writeFile(path);


            }
    		}
    		catch(Exception e)
    		{
    			Log.e(TAG, e.getMessage());
    		}
        }

        /**
         * Creates or truncates the file; any failure is only logged.
         */
        private void  writeFile(String path)
        {
            try {
                FileWriter fw = new FileWriter(new File(path));
                BufferedWriter bw = new BufferedWriter(fw);
				bw.write(accumulator.toString());
                bw.close();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        
        //Formats a timestamp to YYYYMMDDTHHmmssZ format
        //e.g. timestamp = 07/12/2013 9:42:03 will be formated to 20130712T094203Z
        private String formatConnectionStartTime(String timestamp) {
			// An empty or unparsable timestamp returns "" rather than throwing.
			String formattedTimeStamp = "";
			try {
				if (!StringUtil.isNullOrEmpty(timestamp)) {
					// Input is parsed with the default locale and time zone, and the output
					// carries a literal 'Z' without converting to UTC.
					DateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
					DateFormat outputFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
					Date workingTimestamp = inputFormat.parse(timestamp);
					formattedTimeStamp = outputFormat.format(workingTimestamp);
				}
			}
			catch (Exception e) {
				Log.e(TAG,  e);
			}
			return formattedTimeStamp;
		}
        
        //Replace all invalid characters with "_"
        //File names of 255 characters or more are cut down to 250 characters plus ".json"
        private String replceAllInvalidCharacters(String path) {
            // Also replaces the path separator, so this must only be given the file name, never
            // the full path.
            String filePath = path.replaceAll("[:\\\\/*\"?|<>]", "_");
            // e.g. a 260-character name becomes 250 characters plus ".json", 255 in total.
            if (filePath.length() >= 255) {
            	return filePath.substring(0, 250) + ".json";
            }
            return filePath;
        }
        
        // Sorts the files based on the lastModified date the files is hit
        // and deletes the 10 oldest files
        private void deleteOldestFiles(String path)
        {
        	try
        	{
        		File folder = new File(path);
    	        File[] pathnames = folder.listFiles();	
    	        
    	        //Sort the file list based on the last modified date
    	        Arrays.sort(pathnames, new Comparator<File>()
    	        {
    	            @Override
    	            public int compare(File object1, File object2) {
    	 
    	                // Ascending order by last-modified time, so the oldest files come first.
    	                if (object1.lastModified() > object2.lastModified()) {
    	                    return 1;
    	                } else if (object1.lastModified() < object2.lastModified()) {
    	                    return -1;
    	                } else {
    	                    return 0;
    	                }
    	            }
    	        });
    	        
    	         //Delete the first 10 files sorted by date
    	         File[] pathsToDelete = Arrays.copyOfRange(pathnames, 0, 10);
    	         for (File aFile : pathsToDelete){
    	     	 
    	        	aFile.delete();
    	         }	
        	}
        	catch(Exception e)
        	{
        		Log.e(TAG, e.getMessage());
        	}

        }    	
    }

}
