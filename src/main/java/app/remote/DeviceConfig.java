package app.remote;

public final class DeviceConfig {

    public final Brand brand;
    public final String ip;
    public final String extra;

    /**
     * hashCode dereferences all three fields, so none of them may be null.
     */
    public DeviceConfig(Brand brand, String ip, String extra) {
        y1.c_2.B(brand, "brand");
        y1.c_2.B(ip, "ip");
        y1.c_2.B(extra, "extra");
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
        if (!y1.c_2.j(this.ip, other.ip)) {
            return false;
        }
        if (!y1.c_2.j(this.extra, other.extra)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // This combines brand, ip and extra, the same fields that equals compares, so equal
        // configs get equal hashes.
        return this.extra.hashCode() + ((this.ip.hashCode() + (this.brand.hashCode() * 31)) * 31);
    }

    @Override
    public String toString() {
        return "Cfg(brand=" + this.brand + ", ip=" + this.ip + ", extra=" + this.extra + ")";
    }
}
