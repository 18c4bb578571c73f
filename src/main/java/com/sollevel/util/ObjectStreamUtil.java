package com.sollevel.util;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectStreamUtil {

    private ObjectOutputStream mObjectOutputStream;
    private ObjectInputStream mObjectInputStream;
    private Context mCtxt;
    private String mFileName;
    
    public ObjectStreamUtil(Context ctx)
    {
        mObjectOutputStream = null;
        mObjectInputStream = null;
        mCtxt = ctx;
    }
    
    /**
     * sets the filename where serialized data will be read/written
     * 
     * @param fileName
     */
    public void SetFileName(String fileName)
    {
        mFileName = fileName;
    }
    
    /**
     * Serializes input Object and writes it to file.
     * IO errors are logged and reported to the caller as false.
     * 
     * @param obj
     * @return true if saved successfully otherwise false.
     */
    public boolean saveToFile(Object obj)
    {        
        boolean res = true;
        
        try
        {
            // Each save overwrites the file in private app storage; the file name must be set
            // beforehand with SetFileName.
            mObjectOutputStream = new ObjectOutputStream(mCtxt.openFileOutput(mFileName, Context.MODE_PRIVATE));
            mObjectOutputStream.writeObject(obj);               
            mObjectOutputStream.flush();
            // If writeObject throws, close is skipped and the stream remains open.
            mObjectOutputStream.close();
        }
        catch (IOException ioe)
        {
            Log.i("Error", "got error: " + ioe.getMessage());            
            ioe.printStackTrace();
            res = false;
        }
        
        return res;
    }
    
    /**
     * 
     * reads the serialized file and returns de-serialized object.
     * 
     * @return null if error in reading else the object.
     */
    public Object fileToObject()
    {
        Object res = null;
        try 
        {
            // A missing or unreadable file, or a class that cannot be found, both return null, as
            // does a stored null.
            mObjectInputStream = new ObjectInputStream(mCtxt.openFileInput(mFileName));
            Object obj = mObjectInputStream.readObject();
            mObjectInputStream.close();
            res = obj;
        }
        catch (IOException e) 
        {
            // no issue, the file could not be read. probably first time boot.    
        }    
        // class not found???? improper serialization by caller.
        catch (ClassNotFoundException c)
        {
   
        }
        return res;
    }
       
}
