package com.github.welbebex.android.ui

import android.net.Uri

/**
 * 备份导入请求参数，封装执行恢复所需的全部输入。
 */
internal data class BackupImportRequest(
    val uri: Uri,
    val password: String?,
    val lang: String,
    val coreActive: Boolean
)
