/*
 * Stand-in for GSYVideoPlayer's manager (not served by any registry). The app plays no video
 * through it, so there is never a video to release.
 */
package com.shuyu.gsyvideoplayer;

public final class GSYVideoManager {
    private GSYVideoManager() {
    }

    public static void releaseAllVideos() {
    }
}
