package com.sollevel.visibility;

/**
 * Called only when the app goes from background to foreground, not on every activity switch.
 */
public interface IAppInForegroundListener
{
    /**
     * when application is in foreground, listeners
     * use it to do work.         
     */
    void onAppInForeground();
}
