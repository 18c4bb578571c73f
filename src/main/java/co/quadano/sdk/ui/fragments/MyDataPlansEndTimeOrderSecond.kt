/*
 * Same ascending endTime order: end times 5 and 3 compare positive, so 3 sorts first.
 */
package co.quadano.sdk.ui.fragments

import co.quadano.sdk.utils.LTEPurchasedData

internal val myDataPlansEndTimeOrderSecond: (LTEPurchasedData, LTEPurchasedData) -> Int = { lteAdapter1, lteAdapter2 ->
    compareValues(lteAdapter1.endTime, lteAdapter2.endTime)
}
