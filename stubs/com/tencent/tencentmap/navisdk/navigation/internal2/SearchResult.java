// Stand-in for the Tencent navigation SDK (a route server, not rebuilt): a search's code and result.
package com.tencent.tencentmap.navisdk.navigation.internal2;

public class SearchResult {

    public int resultCode;
    public Object result;
}
