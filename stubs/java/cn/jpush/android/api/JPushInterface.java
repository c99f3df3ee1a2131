// Stand-in for the JPush Android client's JPushInterface (no push service).
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    /**
     * Empty here, whereas the JPush client registers the alias and tags with its push service.
     */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags) { }
}
