package com.github.welbebex.android.ui

/**
 * 备份导入请求参数，封装执行恢复所需的全部输入。
 */
data class BackupImportRequest(
    val payload: String,
    val password: String?,
    val appLanguage: String,
    val isRunning: Boolean
)
