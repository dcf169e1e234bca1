/*
 * Marker value whose hashCode and text come from CoreScreenKt's eight shortcut icons. Every
 * instance equals every other. hashCode and toString read the static icon fields on each call, so
 * their output follows whatever those fields hold at that moment.
 */
package com.github.welbebex.android.ui.screens;

public final class DashboardShortcutIcons {
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof DashboardShortcutIcons);
    }

    public final int hashCode() {
        // The 31-multiplier chain runs over the eight icons in display order; a null icon field
        // would throw here.
        int hashCode = CoreScreenKt.nodesIcon.hashCode() * 31;
        int hashCode2 = CoreScreenKt.profilesIcon.hashCode() + hashCode;
        int hashCode3 = CoreScreenKt.requestLogsIcon.hashCode() + (hashCode2 * 31);
        int hashCode4 = CoreScreenKt.dnsIcon.hashCode() + (hashCode3 * 31);
        int hashCode5 = CoreScreenKt.rulesIcon.hashCode() + (hashCode4 * 31);
        int hashCode6 = CoreScreenKt.routingIcon.hashCode() + (hashCode5 * 31);
        int hashCode7 = CoreScreenKt.logsIcon.hashCode() + (hashCode6 * 31);
        return CoreScreenKt.networkShareIcon.hashCode() + (hashCode7 * 31);
    }

    public final String toString() {
        return "DashboardShortcutIcons(nodes=" + CoreScreenKt.nodesIcon + ", profiles=" + CoreScreenKt.profilesIcon + ", requestLogs=" + CoreScreenKt.requestLogsIcon + ", dns=" + CoreScreenKt.dnsIcon + ", rules=" + CoreScreenKt.rulesIcon + ", routing=" + CoreScreenKt.routingIcon + ", plugins=" + CoreScreenKt.logsIcon + ", networkShare=" + CoreScreenKt.networkShareIcon + ")";
    }
}
