// Stand-in for the social share SDK: an image to share.
package com.social.sdk.share.media;

public class ShareImageMedia {
}
