/*
 * Represents a merchant reached through a device: device id and uuid, name, address and logo URL,
 * plus an amount to pay. The constructor fixes the identity fields, and only the payable amount
 * can change afterwards.
 */
package in.melvilix.client.network.pojo.beans;

import java.io.Serializable;

/**
 * Serializable, so all six fields, including the current payable amount, are written when an
 * instance is serialized.
 */
public class MerchantInfo implements Serializable {
    private String merchantDeviceUuid;
    private String merchantName;
    private String merchantAddress;
    private String merchantLogoURL;
    /**
     * Not taken by the constructor, so it reads 0.0 until setPayableAmount is called.
     */
    private double payableAmount;
    private int merchantDeviceId;

    public MerchantInfo(int merchantDeviceId, String merchantDeviceUuid, String merchantName, String merchantAddress, String merchantLogoURL) {
        this.merchantDeviceId = merchantDeviceId;
        this.merchantDeviceUuid = merchantDeviceUuid;
        this.merchantName = merchantName;
        this.merchantAddress = merchantAddress;
        this.merchantLogoURL = merchantLogoURL;
    }

    public String getMerchantDeviceUuid() {
        return merchantDeviceUuid;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantAddress() {
        return merchantAddress;
    }

    public String getMerchantLogoURL() {
        return merchantLogoURL;
    }

    public double getPayableAmount() {
        return payableAmount;
    }

    public void setPayableAmount(double payableAmount) {
        this.payableAmount = payableAmount;
    }

    public int getMerchantDeviceId() {
        return merchantDeviceId;
    }
}
