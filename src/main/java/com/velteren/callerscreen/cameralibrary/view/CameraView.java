/*
 * Declares the callbacks a camera screen implements so controlling code can start the preview
 * callback, play or stop a recorded video, show a captured picture, reset or confirm state by
 * type, show a tip and forward focus taps.
 */
package com.velteren.callerscreen.cameralibrary.view;

import android.graphics.Bitmap;

public interface CameraView {

    /**
     * 开始预览回调
     */
    void startPreviewCallback();

    /**
     * 播放视频
     */
    void playVideo(Bitmap firstFrame, String url);

    /**
     * 停止播放
     */
    void stopVideo();
    /**
     * 显示拍摄的图片
     */
    void showPicture(Bitmap bitmap, boolean isVertical);

    /**
     * 重新设置状态
     */
    void resetState(int type);

    /**
     * 设置屏幕提示信息
     */
    void setTip(String tip);

    /**
     * 确认事件回调
     */
    void confirmState(int type);

    /**
     * 处理拍摄时的聚焦
     */
    boolean handlerFoucs(float x, float y);

}
