/*
 * Immutable snapshot of six flags about a network: whether it is a VPN, has internet and is
 * validated, and whether Ethernet, Wi-Fi or cellular is present. equals compares all six flags and
 * hashCode uses all six, so two snapshots are equal only when every flag agrees.
 */
package com.github.welbebex.android.service;

public final class PhysicalNetworkInfo {
    public final boolean isVpn;
    public final boolean hasInternet;
    public final boolean isValidated;
    public final boolean hasEthernet;
    public final boolean hasWifi;
    public final boolean hasCellular;

    public PhysicalNetworkInfo(boolean isVpn, boolean hasInternet, boolean isValidated, boolean hasEthernet, boolean hasWifi, boolean hasCellular) {
        this.isVpn = isVpn;
        this.hasInternet = hasInternet;
        this.isValidated = isValidated;
        this.hasEthernet = hasEthernet;
        this.hasWifi = hasWifi;
        this.hasCellular = hasCellular;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhysicalNetworkInfo)) {
            return false;
        }
        PhysicalNetworkInfo info = (PhysicalNetworkInfo) o;
        // Flags are compared in field order, and the first one that differs returns false without
        // checking the rest.
        if (isVpn != info.isVpn) {
            return false;
        }
        if (hasInternet != info.hasInternet) {
            return false;
        }
        if (isValidated != info.isValidated) {
            return false;
        }
        if (hasEthernet != info.hasEthernet) {
            return false;
        }
        if (hasWifi != info.hasWifi) {
            return false;
        }
        return hasCellular == info.hasCellular;
    }

    @Override
    public final int hashCode() {
        // Starts from Boolean.hashCode(isVpn) and, for each next flag in field order, multiplies
        // the running value by 31 and adds the flag's hash; hasCellular is added at the end.
        int hash = ((((Boolean.hashCode(isVpn) * 31 + Boolean.hashCode(hasInternet)) * 31 + Boolean.hashCode(isValidated)) * 31 + Boolean.hashCode(hasEthernet)) * 31 + Boolean.hashCode(hasWifi)) * 31;
        // Boolean.hashCode gives 1231 for true and 1237 for false, so flipping hasCellular alone
        // moves the hash by 6.
        return Boolean.hashCode(hasCellular) + hash;
    }

    @Override
    public final String toString() {
        return "PhysicalNetworkInfo(isVpn=" + isVpn + ", hasInternet=" + hasInternet + ", isValidated=" + isValidated + ", hasEthernet=" + hasEthernet + ", hasWifi=" + hasWifi + ", hasCellular=" + hasCellular + ")";
    }
}
