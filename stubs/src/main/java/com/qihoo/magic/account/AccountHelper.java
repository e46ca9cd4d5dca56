/* Stand-in for the sign-in service (com.qihoo.magic.account): nobody is ever signed in, so there is
 * no account id and no cookies. */
package com.qihoo.magic.account;

import android.content.Context;

public class AccountHelper {

    public static boolean isLoggedIn(Context context) {
        return false;
    }

    public static String getQid() {
        return null;
    }

    public static String getQCookie() {
        return null;
    }

    public static String getTCookie() {
        return null;
    }
}
