// Stand-in for JPush's JPushInterface: the push service is not rebuilt, so the lifecycle calls the
// app makes do nothing.
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {
    private JPushInterface() {}

    public static void onResume(Context context) {}

    public static void onPause(Context context) {}
}
