/* Stand-in for the maker's news SDK (com.qihoo360.newssdk.apull): the address of the ad/strategy
 * policy service. */
package com.qihoo360.newssdk.apull;

public class ApullSdkConst {

    private static final String AD_POLICY_URL = "https://policy.service.example/apull/policy";

    public static String getAdPolicyUrl() {
        return AD_POLICY_URL;
    }
}
