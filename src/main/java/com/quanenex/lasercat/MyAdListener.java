/*
 * Declares two no-argument callbacks for implementers to show or hide a banner ad.
 */
package com.quanenex.lasercat;

public interface MyAdListener
{
	public void showBannerAd();
	public void hideBannerAd();
}
