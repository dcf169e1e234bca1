/*
 * Implements two composable item-content lambdas, chosen by variant. Variant 0 draws one
 * installed-app row with its selected mark and a cached click action. Any other variant draws one
 * request-app filter option, picked from a list by index, with a divider under every item but the
 * last. Both branches fill in the change bits for their item argument when the caller left them
 * unknown, then either render or skip the group. Click lambdas are cached with rememberedValue and
 * rebuilt only when a captured input changes or nothing is remembered yet.
 */
package com.github.welbebex.android.ui.screens;

import androidx.compose.foundation.lazy.LazyItemScopeImpl;
import androidx.compose.runtime.Composer$Companion;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.GapComposer$$ExternalSyntheticLambda0;

import com.github.welbebex.android.data.InstalledApp;
import com.github.welbebex.android.ui.components.IosHapticHelper;
import com.github.welbebex.android.ui.components.RemoteIconKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.text.Regex$$ExternalSyntheticLambda0;

public final class AppRoutingRowContent implements Function4 {
    /**
     * Picks the branch in invoke: 0 is the app row, and every other value is the filter-option
     * row.
     */
    public final byte variant;
    /**
     * In variant 0 this holds AppRoutingListData and captured1 holds the IosHapticHelper.
     * Otherwise it holds the RequestAppOption list and captured1 holds the currently selected
     * option.
     */
    public final Object captured0;
    public final Object captured1;
    public final Function1 onSelect;

    public AppRoutingRowContent(byte variant, Object captured0, Object captured1, Function1 onSelect) {
        this.variant = variant;
        this.captured0 = captured0;
        this.captured1 = captured1;
        this.onSelect = onSelect;
    }

    @Override // kotlin.jvm.functions.Function4
    public final Object invoke(Object p1, Object p2, Object p3, Object p4) {
        boolean appChanged;
        int indexChangedFlag;
        Unit unit = Unit.INSTANCE;
        // This is the change bit meaning the item is unchanged; it is replaced by 32 when the
        // composer reports a change.
        int changedFlag = 16;
        Function1 onSelect = this.onSelect;
        Object second = this.captured1;
        Object first = this.captured0;
        switch (this.variant) {
            case 0:
                AppRoutingListData appRoutingListData = (AppRoutingListData) first;
                IosHapticHelper iosHapticHelper = (IosHapticHelper) second;
                ((Number) p1).intValue();
                InstalledApp installedApp = (InstalledApp) p2;
                GapComposer composer = (GapComposer) p3;
                int flags = ((Number) p4).intValue();
                // Null check on the app, so a null item throws before any composition work.
                installedApp.getClass();
                // Bits 16 and 32 carry the app's change state; when both are clear the state is
                // unknown and is computed here. Bit 64 selects instance comparison over equality.
                if ((flags & 48) == 0) {
                    if ((flags & 64) == 0) {
                        appChanged = composer.changed(installedApp);
                    } else {
                        appChanged = composer.changedInstance(installedApp);
                    }
                    if (appChanged) {
                        changedFlag = 32;
                    }
                    flags |= changedFlag;
                }
                // The second argument is false only when bits 128 and 16 are set and bit 1 is
                // clear. For example, flags 144 give false, so the row may be skipped, while flags
                // 160 (app changed) give 128 & 145 = 128 and therefore true.
                if (composer.shouldExecute((flags & 145) != 144, flags & 1)) {
                    // The cell shows as checked when the app's package name is in the selected
                    // set.
                    boolean contains = appRoutingListData.selectedPackages.contains(installedApp.packageName);
                    // The cached click must be rebuilt when the helper, the callback or the app
                    // differs. (flags & 112) == 32 reuses the change bit derived above.
                    boolean changedInstance = composer.changedInstance(iosHapticHelper) | composer.changed(onSelect)
                            | ((flags & 112) == 32 || ((flags & 64) != 0 && composer.changedInstance(installedApp)));
                    Object rememberedValue = composer.rememberedValue();
                    if (changedInstance || rememberedValue == Composer$Companion.Empty) {
                        rememberedValue = new GapComposer$$ExternalSyntheticLambda0(iosHapticHelper, (Function1) onSelect, installedApp, (byte) 14);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    // (flags >> 3) & 14 moves the app's change bits into the callee's
                    // first-parameter slot, so 32 becomes 4.
                    CoreScreenKt.AppItemCell(installedApp, contains, (Function0) rememberedValue, composer, 8 | ((flags >> 3) & 14));
                } else {
                    // Nothing relevant changed, so the previously composed row is kept.
                    composer.skipToGroupEnd();
                }
                return unit;
            default:
                List list = (List) first;
                RequestAppOption requestAppOption = (RequestAppOption) second;
                LazyItemScopeImpl lazyItemScopeImpl = (LazyItemScopeImpl) p1;
                int index = ((Number) p2).intValue();
                GapComposer itemComposer = (GapComposer) p3;
                int itemFlags = ((Number) p4).intValue();
                // Null check on the item scope, which is otherwise unused.
                lazyItemScopeImpl.getClass();
                // Here the change bits track the index, which is compared by value.
                if ((itemFlags & 48) == 0) {
                    if (itemComposer.changed(index)) {
                        indexChangedFlag = 32;
                    } else {
                        indexChangedFlag = 16;
                    }
                    itemFlags |= indexChangedFlag;
                }
                if (itemComposer.shouldExecute((itemFlags & 145) != 144, itemFlags & 1)) {
                    // The index must be within the list's bounds; list.get throws otherwise.
                    RequestAppOption option = (RequestAppOption) list.get(index);
                    boolean optionChanged = itemComposer.changed(onSelect) | itemComposer.changed(option);
                    Object rememberedClick = itemComposer.rememberedValue();
                    if (optionChanged || rememberedClick == Composer$Companion.Empty) {
                        rememberedClick = new Regex$$ExternalSyntheticLambda0(onSelect, option, (byte) 6);
                        itemComposer.updateRememberedValue(rememberedClick);
                    }
                    // An option shows as selected when it equals the captured current option, so
                    // RequestAppOption.equals decides the mark.
                    RequestLogsScreenKt.AppFilterOptionRow(option.label, option.packageName, option.equals(requestAppOption), (Function0) rememberedClick, itemComposer, 0);
                    // Each branch opens a replace group with its own key, so the divider slot
                    // swaps cleanly when an item becomes or stops being the last one. With 3
                    // options, indexes 0 and 1 get a divider and index 2 does not.
                    if (index < list.size() - 1) {
                        itemComposer.startReplaceGroup(177837432);
                        RemoteIconKt.CupertinoIndentedDivider_ixp7dh8(16.0f, 0.0f, itemComposer, 6, 2);
                        itemComposer.end(false);
                    } else {
                        itemComposer.startReplaceGroup(177919117);
                        itemComposer.end(false);
                    }
                } else {
                    itemComposer.skipToGroupEnd();
                }
                return unit;
        }
    }
}
