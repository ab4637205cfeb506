// Stand-in for JShare (cn.jiguang.share.android.api.Platform): the JShare SDK can't be had here.
package cn.jiguang.share.android.api;

public abstract class Platform {
    public static final int SHARE_WEBPAGE = 3;
    public static final int ACTION_SHARE = 9;

    private final String name;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
