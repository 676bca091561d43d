/*
 * Callback that receives the content length probed by UpdateUtil.getSize.
 */
package com.welvivik.administrator.therapeuticapparatus.update;

public interface SizeHandler {
    void onGetSize(long size);
}
