package com.torbedor.iReader.ui.fetcher;

/** The VIP offer: whether it is sold here, and the user and book state. */
public class VipBean {
    public SVip svip;
    public int vBuy;
    public boolean isVipUser;
    public boolean isVipBook;
}
