package com.github.welbebex.android.data;

/**
 * 下载结果的基类，分为 Success 与 Failure 两种。
 */
public abstract class UpdateDownloadResult {
}
