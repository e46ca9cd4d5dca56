/* Stand-in for the maker's news SDK (com.qihoo360.newssdk.control.policy): a policy request names
 * the address it goes to and the body it sends. */
package com.qihoo360.newssdk.control.policy;

public abstract class RequestApullPolicy {

    public abstract String getURI();

    public abstract String getData();
}
