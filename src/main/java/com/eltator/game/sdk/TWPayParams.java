package com.eltator.game.sdk;

import com.eltator.gamesdk.net.model.TWOrder;

import java.io.Serializable;
import java.util.List;

/**
 * One order the game asks the SDK to pay. Passed in a Bundle (Serializable) and stored as JSON
 * in the local order table.
 */
public class TWPayParams implements Serializable {

    private String orderID;
    private float price;
    private String serverName;
    private String roleName;
    private String productName;
    private String extension;
    private List<TWOrder.VoucherBean> voucher;
    private String voucherCode;
    private boolean hb;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public List<TWOrder.VoucherBean> getVoucher() {
        return voucher;
    }

    public void setVoucher(List<TWOrder.VoucherBean> voucher) {
        this.voucher = voucher;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public boolean isHb() {
        return hb;
    }

    public void setHb(boolean hb) {
        this.hb = hb;
    }
}
