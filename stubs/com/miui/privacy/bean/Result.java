package com.miui.privacy.bean;

/** Stand-in for the privacy library's server answer (not served): callers only need that one came. */
public class Result {
}
