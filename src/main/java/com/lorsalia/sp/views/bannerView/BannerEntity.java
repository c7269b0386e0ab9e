package com.lorsalia.sp.views.bannerView;

/**
 * 轮播图: one element of "advList"; src is the picture, url the page a tap opens.
 */
public class BannerEntity {

    private String src;//图片地址
    private String url;//跳转地址

    public String getSrc() {
        return src;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "BannerEntity{" +
                "src='" + src + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
