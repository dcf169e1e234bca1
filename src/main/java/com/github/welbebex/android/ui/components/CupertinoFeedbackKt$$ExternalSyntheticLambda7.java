/*
 * Composable callback with two modes, bound to one CupertinoToastData. In mode 0 it emits a Row by
 * hand containing a status icon, an 8 dp spacer and the toast message. The icon and its tint
 * depend on whether the toast is destructive. In mode 1 it passes the same data to
 * RemoteIconKt.CupertinoToastPill. The constructor overload that is used fixes the mode.
 */
package com.github.welbebex.android.ui.components;

import androidx.compose.foundation.layout.OffsetKt;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowMeasurePolicy;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.IconKt;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.PersistentCompositionLocalHashMap;
import androidx.compose.ui.AbsoluteAlignment;
import androidx.compose.ui.Alignment$Companion;
import androidx.compose.ui.BiasAlignment$Vertical;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.Modifier$Companion;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.node.ComposeUiNode$Companion;
import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.style.TextAlign;

import com.github.welbebex.android.R;
import com.github.welbebex.android.ui.theme.ColorKt;
import com.github.welbebex.android.ui.theme.LoonThemeColors;
import com.github.welbebex.android.ui.theme.ThemeKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.text.CharsKt;
import kotlin.uuid.UuidKt;

public final class CupertinoFeedbackKt$$ExternalSyntheticLambda7 implements Function2 {
    // 0 renders the toast row content, 1 renders the whole toast pill
    public final byte classId;
    /**
     * The toast to show. Mode 0 reads its isDestructive flag and message; mode 1 passes the whole
     * object to the pill.
     */
    public final CupertinoToastData data;

    public CupertinoFeedbackKt$$ExternalSyntheticLambda7(CupertinoToastData cupertinoToastData) {
        this.classId = 0;
        this.data = cupertinoToastData;
    }

    /**
     * The marker argument only picks this overload; its value is ignored and the mode is always 1.
     */
    public CupertinoFeedbackKt$$ExternalSyntheticLambda7(CupertinoToastData cupertinoToastData, int marker) {
        this.classId = 1;
        this.data = cupertinoToastData;
    }

    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        CupertinoToastData toastData = this.data;
        switch (this.classId) {
            case 0: {
                boolean isDestructive = toastData.isDestructive;
                GapComposer composer = (GapComposer) obj;
                int changed = (Integer) obj2;
                // The body runs unless the flags allow skipping; the else branch then calls
                // skipToGroupEnd so the group structure stays consistent.
                if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                    Modifier$Companion companion = Modifier$Companion.$$INSTANCE;
                    // The row has 16 dp of horizontal padding and 9 dp of vertical padding.
                    Modifier modifier = OffsetKt.padding_VpY3zN4(companion, 16.0f, 9.0f);
                    BiasAlignment$Vertical vertical = Alignment$Companion.CenterVertically;
                    RowMeasurePolicy policy = RowKt.rowMeasurePolicy(OffsetKt.Center, vertical, composer, 54);
                    int keyHash = Long.hashCode(composer.compositeKeyHashCode);
                    PersistentCompositionLocalHashMap localMap = composer.currentCompositionLocalScope();
                    Modifier materialized = AbsoluteAlignment.materializeModifier(composer, modifier);
                    ComposeUiNode.Companion_2.getClass();
                    // Emits the Row's layout node directly. A new LayoutNode is created only while
                    // the composer is inserting; otherwise the existing node is reused. After that
                    // the measure policy, composition locals and key hash are written,
                    // reconcile_impl runs, and then the modifier is set.
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(LayoutNode.Constructor);
                    } else {
                        composer.useNode();
                    }
                    Updater.set_impl(composer, policy, ComposeUiNode$Companion.SetMeasurePolicy);
                    Updater.set_impl(composer, localMap, ComposeUiNode$Companion.SetResolvedCompositionLocals);
                    Updater.set_impl(composer, keyHash, ComposeUiNode$Companion.SetCompositeKeyHash);
                    Updater.reconcile_impl(composer);
                    Updater.set_impl(composer, materialized, ComposeUiNode$Companion.SetModifier);
                    // A destructive toast gets the danger tint and the clear icon; any other toast
                    // gets the success tint and the check icon. Each branch opens its own replace
                    // group, so switching kinds replaces the slots instead of mixing them. The
                    // single end(false) after the branches closes whichever group was opened.
                    long iconTint;
                    if (isDestructive) {
                        composer.startReplaceGroup(1597149212);
                        iconTint = ColorKt.getLoonDangerText(composer);
                    } else {
                        composer.startReplaceGroup(1597149853);
                        iconTint = ColorKt.getLoonSuccessText(composer);
                    }
                    composer.end(false);
                    // The icon has no content description and is sized 16 dp.
                    IconKt.Icon_ww6aTOc(UuidKt.painterResource(isDestructive ? R.drawable.ic_ms_clear : R.drawable.ic_ms_check, 0, composer), null, SizeKt.size_3ABfNKs(companion, 16.0f), iconTint, composer, 56);
                    OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 8.0f));
                    String message = toastData.message;
                    // The message color is textPrimary from the LocalLoonColors theme colors, read
                    // through the composer.
                    long textPrimary = ((LoonThemeColors) composer.consume(ThemeKt.LocalLoonColors)).textPrimary;
                    TextStyle style = CharsKt.base(13.5f, FontWeight.Medium, -0.15f, null, composer, 24);
                    TextKt.Text_Nvy7gAk(message, null, textPrimary, 0L, null, 0L, new TextAlign(3), 0L, 2, false, 2, 0, style, composer, 0, 24960, 109562);
                    // end(true) closes the node that startReusableNode opened above, ending the
                    // Row.
                    composer.end(true);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            default: {
                GapComposer composer = (GapComposer) obj;
                ((Integer) obj2).getClass();
                RemoteIconKt.CupertinoToastPill(toastData, composer, Updater.updateChangedFlags(1));
                return unit;
            }
        }
    }
}
