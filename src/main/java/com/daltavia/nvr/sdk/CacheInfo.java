package com.daltavia.nvr.sdk;

/**
 * Playback cache state, filled by GetPBCacheInfo.
 */
public class CacheInfo {
}
