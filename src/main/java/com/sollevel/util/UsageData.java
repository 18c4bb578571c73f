/*
 * Serializable bundle of usage figures: monthly wifi totals, day, week and month series each held
 * as two rows with a unit label, usage split by network type, per-app usage and recent
 * connections. The no-argument constructor fills every reference field with an empty or zero value
 * so readers need no null checks, while the full constructor stores each argument as given.
 */
package com.sollevel.util;

import com.sollevel.data.RecentConnectionRecord;
import com.sollevel.usage.AppUsage;
import com.sollevel.usage.ByNetworkType;

import java.io.Serializable;
import java.util.ArrayList;

public class UsageData implements Serializable {

    public long wifiLastMonth;
    public long wifiThisMonth;
    public double[][] dayValues;
    public double[][] weekValues;
    public double[][] monthValues;
    public String dayUnit;
    public String weekUnit;
    public String monthUnit;
    public double lastMonthWifi;
    public ByNetworkType mdsUsage;
    public ByNetworkType wifiUsage;
    public ArrayList<AppUsage> appUsageList;
    public ArrayList<RecentConnectionRecord> recentConnList;

    
    public UsageData() {
        // Seven slots; because this one array backs all six rows, a value written through any row
        // of any table is seen through every other.
        double[] zeros = new double[] { 0, 0, 0, 0, 0, 0, 0 };
        this.dayValues = new double[2][];
        this.weekValues = new double[2][];
        this.monthValues = new double[2][];

        // all rows share the same zero-filled array
        dayValues[0] = dayValues[1] = zeros;
        weekValues[0] = weekValues[1] = zeros;
        monthValues[0] = monthValues[1] = zeros;

        dayUnit = "";
        weekUnit = "";
        monthUnit = "";

        // wifiLastMonth and wifiThisMonth are not set here and keep the default 0.
        lastMonthWifi = 0;
        // Both network-type fields start as ByNetworkType objects built from empty strings and
        // zeros.
        mdsUsage = new ByNetworkType("", "", 0, 0);
        wifiUsage = new ByNetworkType("", "", 0, 0);
        appUsageList = new ArrayList<AppUsage>();
        recentConnList = new ArrayList<RecentConnectionRecord>();
    }
    

    public UsageData(long wifiLastMonth, long wifiThisMonth, double[][] dayValues,
            double[][] weekValues, double[][] monthValues, String dayUnit, String weekUnit,
            String monthUnit, double lastMonthWifi, ByNetworkType mdsUsage,
            ByNetworkType wifiUsage, ArrayList<AppUsage> appUsageList, ArrayList<RecentConnectionRecord> recentConnList) {
        this.wifiLastMonth = wifiLastMonth;
        this.wifiThisMonth = wifiThisMonth;
        // Arrays and lists are kept by reference, so later changes made by the caller show through
        // this object, and null arguments stay null.
        this.dayValues = dayValues;
        this.weekValues = weekValues;
        this.monthValues = monthValues;
        this.dayUnit = dayUnit;
        this.weekUnit = weekUnit;
        this.monthUnit = monthUnit;

        this.lastMonthWifi = lastMonthWifi;
        this.mdsUsage = mdsUsage;
        this.wifiUsage = wifiUsage;
        this.appUsageList = appUsageList;
        this.recentConnList = recentConnList;
    }
}
