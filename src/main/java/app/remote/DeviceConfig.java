/*
 * Immutable value tying a Brand to an ip string and an extra string, with equality, hashing and
 * text form all built from those three fields.
 */
package app.remote;

public final class DeviceConfig {

    public final Brand brand;
    public final String ip;
    public final String extra;

    public DeviceConfig(Brand brand, String ip, String extra) {
        // Each check throws before any field is set, so the three fields are never null and
        // hashCode can call their hashCode directly.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(brand, "brand");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ip, "ip");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(extra, "extra");
        this.brand = brand;
        this.ip = ip;
        this.extra = extra;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceConfig)) {
            return false;
        }
        DeviceConfig other = (DeviceConfig) o;
        if (this.brand != other.brand) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.ip, other.ip)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.extra, other.extra)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the three hashes as ((brand*31)+ip)*31+extra; int overflow simply wraps, which
        // leaves the result usable as a hash.
        return this.extra.hashCode() + ((this.ip.hashCode() + (this.brand.hashCode() * 31)) * 31);
    }

    @Override
    public String toString() {
        return "Cfg(brand=" + this.brand + ", ip=" + this.ip + ", extra=" + this.extra + ")";
    }
}
