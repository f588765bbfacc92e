// Stand-in for the banner library's click listener (the library is served by no registry here).
package com.youth.banner.listener;

public interface OnBannerListener
{
    void OnBannerClick(int position);
}
