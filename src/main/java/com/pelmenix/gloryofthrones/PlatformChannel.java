/*
 * Two channel values; ChannelUtils holds GooglePlay in a constant.
 */
package com.pelmenix.gloryofthrones;

public enum PlatformChannel {
    GooglePlay, Other
}
