/*
 * Types of three managers MainActivity keeps in state and hands to AppShell: deep links,
 * configuration files and preset rules. The app creates none of them (each state stays null), so
 * they carry no members; they exist so those states and parameters keep their declared types.
 */
package com.github.welbebex.android.data

/** Deep-link handling; never created, see the file comment. */
class DeepLinkManager

/** Configuration-file handling; never created, see the file comment. */
class ConfigFileManager

/** Preset-rule handling; never created, see the file comment. */
class PresetRulesManager
