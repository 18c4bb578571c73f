package com.sollevel.demeter;

/**
 * Interface for session wifi and cellular usage
 * 
 */
public interface ISessionUsage {

	/**
	 * Returns the number of received bytes for WiFi TrafficStats.
	 */
	public long getWifiSessionRx();
	
	/**
	 * Returns the number of transmitted bytes for WiFi TrafficStats.
	 */
	public long getWifiSessionTx();
	
	/**
	 * Returns the number of cell received bytes during WiFi session.
	 */
	public long getCellBytesRx();
	
	
    /**
     * Returns the number of cellular transmitted bytes during WiFi session.
     */
    public long getCellBytesTx();
    
    /**
     * updates cellular data traffic counters registered during life of WiFi session
     */
    public void updateCellTrafficCounter();
    
    /**
     * updates wifi data traffic counters registered during life of WiFi connection session
     */
    public void updateWifiTrafficCounter();
    
	/**
	 * @return counter for cellular rx data traffic
	 */
	public long getCellRxCounter();
	
	/**
	 * @return counter for cellular tx data traffic
	 */
	public long getCellTxCounter();
	
	/**
	 * Resets the WiFi traffic counters, typically when a new WiFi session starts.
	 */
	public void resetWiFiCounter();

	public void resetCellCounter();
}
