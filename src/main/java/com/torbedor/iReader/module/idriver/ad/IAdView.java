package com.torbedor.iReader.module.idriver.ad;

/** An ad view. */
public interface IAdView {
}
