package com.daltavia.nvr.sdk;

/**
 * A text answer from the NVR, such as a CGI result.
 */
public class StrData {
}
