/* Stand-in for the maker's report SDK (com.qihoo.sdk.report): the A/B test groups. */
package com.qihoo.sdk.report;

public enum AbTestTag {
    A,
    B
}
