// Stand-in for Google Mobile Ads (play-services-ads): the build does not use the ad SDK. The media
// (image or video) of a native ad; no native ad is ever filled here.
package com.google.android.gms.ads;

public interface MediaContent {
}
