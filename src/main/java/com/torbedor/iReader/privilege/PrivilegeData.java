package com.torbedor.iReader.privilege;

/**
 * One privilege the server granted a user: its kind ("vip_type_server_default" for the free
 * listening privilege, "vip_type_server_unlock" for a server unlock), its package and the time it
 * ends (effective time, ms).
 */
public class PrivilegeData {

    private final int type;
    private final String vipType;
    private final String fName;
    private final long packageId;
    private final String classification;
    private String effectiveTime;

    public PrivilegeData(int type, String vipType, String fName, long packageId, String classification) {
        this.type = type;
        this.vipType = vipType;
        this.fName = fName;
        this.packageId = packageId;
        this.classification = classification;
    }

    public void setEffectiveTime(String effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public String getVipType() {
        return vipType;
    }

    public String getFName() {
        return fName;
    }

    public long getPackageId() {
        return packageId;
    }

    /** The end of the privilege in ms; 0 when the server gave none or no number. */
    public long getEffectiveEnd() {
        try {
            return Long.parseLong(effectiveTime);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "PrivilegeData{type=" + type + ", vipType=" + vipType + ", fName=" + fName + ", packageId=" + packageId
                + ", classification=" + classification + ", effectiveTime=" + effectiveTime + "}";
    }
}
