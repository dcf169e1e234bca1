/*
 * Four visual styles a button can take; the constants hold no data.
 */
package com.github.welbebex.android.ui.components;

public enum CupertinoButtonStyle {
    Filled,
    Tinted,
    Plain,
    Destructive;
}
