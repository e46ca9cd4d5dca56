/* Stand-in for the maker's report SDK (com.qihoo.sdk.report): QHConfig keeps the A/B test group of
 * each test case, which the reports carry; here it is kept in the "qh_config" preferences and logged. */
package com.qihoo.sdk.report;

import android.content.Context;
import android.util.Log;

public class QHConfig {

    private static final String TAG = "QHConfig";

    public static void setAbTestTag(Context context, String caseId, AbTestTag tag) {
        if (context == null || caseId == null || tag == null) {
            return;
        }
        context.getSharedPreferences("qh_config", Context.MODE_PRIVATE).edit()
                .putString("ab_test_" + caseId, tag.name()).apply();
        Log.d(TAG, "ab test " + caseId + " = " + tag);
    }
}
