/*
 * Builds the bulk-selection actions for the app list: variant 0 selects every listed app, and any
 * other variant flips the selection of each listed app. Both null-check the haptic helper, run
 * onStart first and then collect the apps' package names. When onSetChanged is present, it
 * receives the whole new set in one call. Otherwise onPackage is called once per package, and the
 * caller updates its own selection.
 */
package com.github.welbebex.android.ui.screens;

import com.github.welbebex.android.data.InstalledApp;
import com.github.welbebex.android.ui.components.IosHapticHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class AppRoutingSelectAction implements Function0 {
    public final byte variant;
    public final List apps;
    public final IosHapticHelper helper;
    public final Function1 onPackage;
    public final Function1 onSetChanged;
    public final Function0 onStart;
    public final Set selected;

    /**
     * The parameter order picks the variant: selected before apps gives 0, select all.
     */
    public AppRoutingSelectAction(IosHapticHelper iosHapticHelper, Function0 onStart, Set selected, List apps, Function1 onSetChanged, Function1 onPackage) {
        this.variant = 0;
        this.helper = iosHapticHelper;
        this.onStart = onStart;
        this.selected = selected;
        this.apps = apps;
        this.onSetChanged = onSetChanged;
        this.onPackage = onPackage;
    }

    /**
     * apps before selected gives variant 1, toggle.
     */
    public AppRoutingSelectAction(IosHapticHelper iosHapticHelper, Function0 onStart, List apps, Set selected, Function1 onSetChanged, Function1 onPackage) {
        this.variant = 1;
        this.helper = iosHapticHelper;
        this.onStart = onStart;
        this.apps = apps;
        this.selected = selected;
        this.onSetChanged = onSetChanged;
        this.onPackage = onPackage;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Function1 onPackage = this.onPackage;
        Function1 onSetChanged = this.onSetChanged;
        Set set = this.selected;
        Iterable iterable = this.apps;
        Function0 onStart = this.onStart;
        IosHapticHelper iosHapticHelper = this.helper;
        switch (this.variant) {
            case 0:
                iosHapticHelper.getClass();
                onStart.invoke();
                // The list is sized from the apps' collection size, or 10 when the Iterable is not
                // a Collection.
                ArrayList packageNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                Iterator it = iterable.iterator();
                while (it.hasNext()) {
                    packageNames.add(((InstalledApp) it.next()).packageName);
                }
                // Union of the old selection and every listed package; selected {a} with apps a, b
                // gives {a, b}.
                Set plus = SetsKt.plus(set, (Iterable) CollectionsKt.toSet(packageNames));
                if (onSetChanged != null) {
                    onSetChanged.invoke(plus);
                    return unit;
                }
                Iterator appIterator = iterable.iterator();
                while (appIterator.hasNext()) {
                    String packageName = ((InstalledApp) appIterator.next()).packageName;
                    // Only packages missing from the old selection are passed. With selected {a}
                    // and apps a, b, onPackage runs once, with b; an unselected app listed twice
                    // is passed twice.
                    if (!set.contains(packageName)) {
                        onPackage.invoke(packageName);
                    }
                }
                return unit;
            default:
                iosHapticHelper.getClass();
                onStart.invoke();
                ArrayList togglePackageNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                Iterator toggleIterator = iterable.iterator();
                while (toggleIterator.hasNext()) {
                    togglePackageNames.add(((InstalledApp) toggleIterator.next()).packageName);
                }
                // Converting to a set drops duplicate package names, so an app listed twice is
                // flipped only once.
                Set<String> toggled = CollectionsKt.toSet(togglePackageNames);
                // The loop works on a new mutable set, so the captured selection is left as it
                // was.
                Set mutableSet = CollectionsKt.toMutableSet(set);
                // Each listed package flips membership: selected {a, b} with apps b, c yields {a,
                // c}.
                for (String name : toggled) {
                    if (mutableSet.contains(name)) {
                        mutableSet.remove(name);
                    } else {
                        mutableSet.add(name);
                    }
                }
                if (onSetChanged != null) {
                    onSetChanged.invoke(mutableSet);
                    return unit;
                }
                // Without a set callback every listed package is passed, selected or not, so
                // onPackage must do the flipping itself.
                for (String toggledName : toggled) {
                    onPackage.invoke(toggledName);
                }
                return unit;
        }
    }
}
