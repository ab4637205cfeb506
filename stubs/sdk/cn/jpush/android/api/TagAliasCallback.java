// Stand-in for JPush (cn.jpush.android.api.TagAliasCallback): the JPush SDK can't be had here.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** code 0 means the alias and tags were accepted. */
    void gotResult(int code, String alias, Set<String> tags);
}
