package com.torbedor.iReader.ui.fetcher;

/** The super VIP offer: whether it is sold here, and the user and book state. */
public class SVip {
    public int vBuy;
    public boolean isVipUser;
    public boolean isVipBook;
}
