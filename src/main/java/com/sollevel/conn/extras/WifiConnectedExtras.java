/*
 * Holds two mutable int values for a Wi-Fi connection, an inherit source and a QoE action code,
 * each 0 until its setter is called.
 */
package com.sollevel.conn.extras;

public class WifiConnectedExtras {
    
    private int mInheritSource;
    private int mQoeActionCode;
    
    public int getInheritSource() {
        return mInheritSource;
    }
    
    public void setInheritSource(int inheritSource) {
        mInheritSource = inheritSource;
    }
    
    public int getQoeActionCode() {
        return mQoeActionCode;
    }
    
    public void setQoeActionCode(int qoeActionCode) {
        mQoeActionCode = qoeActionCode;
    }
        
}
