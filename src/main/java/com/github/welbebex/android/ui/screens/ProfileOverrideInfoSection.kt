/*
 * Draws the profile-info group of the override screen on two levels, chosen by classId. With 0,
 * Content renders a titled grouped section whose content is an instance of this same class with
 * classId 1, and that instance renders the rows inside the section. The rows are the profile
 * name with a remote or local subtitle, a divider, and a second cell that is the only one given
 * onOpenScripts.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.Composable

import com.github.welbebex.android.R
import com.github.welbebex.android.data.ProfileItem
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.ui.components.CupertinoCell
import com.github.welbebex.android.ui.components.CupertinoDivider
import com.github.welbebex.android.ui.components.CupertinoGroupedSection
import com.github.welbebex.android.ui.theme.IosIndigo
import com.github.welbebex.android.ui.theme.IosPurple

/**
 * 覆写信息和操作区
 */
class ProfileOverrideInfoSection(
    private val item: ProfileItem,
    private val lang: String,
    private val onOpenScripts: () -> Unit,
    private val classId: Byte = 1,
) {

    // 外层分组（classId 0）
    constructor(lang: String, item: ProfileItem, onOpenScripts: () -> Unit) : this(item, lang, onOpenScripts, 0)

    @Composable
    fun Content() {
        when (classId) {
            0.toByte() -> {
                // The nested instance is built with the primary constructor, whose default
                // classId 1 selects the rows branch.
                CupertinoGroupedSection(
                    title = AppStrings.get("override_profile_info", lang),
                ) {
                    ProfileOverrideInfoSection(item, lang, onOpenScripts).Content()
                }
            }
            else -> {
                val name = item.name
                val subtitle: String
                // A profile with a url gets the override_remote subtitle, and one whose url is
                // null gets override_local. Both texts are looked up with lang.
                if (item.url != null) {
                    subtitle = AppStrings.get("override_remote", lang)
                } else {
                    subtitle = AppStrings.get("override_local", lang)
                }
                CupertinoCell(
                    title = name,
                    subtitle = subtitle,
                    icon = R.drawable.ic_ms_folder_zip,
                    iconTint = IosPurple,
                    showChevron = false,
                )
                CupertinoDivider()
                // onOpenScripts is attached only to this second cell; the name cell above gets null
                // in the same argument position.
                CupertinoCell(
                    title = AppStrings.get("override_go_scripts", lang),
                    icon = R.drawable.ic_ms_code,
                    iconTint = IosIndigo,
                    showChevron = true,
                    onClick = onOpenScripts,
                )
            }
        }
    }
}
