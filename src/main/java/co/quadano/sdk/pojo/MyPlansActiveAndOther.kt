/*
 * Groups plans into four lists by JSON key, with lteRoamingPlans read from "roamingPlans"; each
 * list starts empty, so a missing key leaves an empty list.
 */
package co.quadano.sdk.pojo

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class MyPlansActiveAndOther {
    @SerializedName("roamingPlans")
    var lteRoamingPlans = ArrayList<MyPlan>()

    @SerializedName("activePlans")
    var activePlans = ArrayList<MyPlan>()

    @SerializedName("upcomingPlans")
    var upcomingPlans = ArrayList<MyPlan>()

    @SerializedName("expiredPlans")
    var expiredPlans = ArrayList<MyPlan>()

}
