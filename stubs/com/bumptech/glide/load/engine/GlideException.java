package com.bumptech.glide.load.engine;

/** Stand-in for the image library's load failure (served only as an AAR): a plain exception with a message. */
public class GlideException extends Exception {
    public GlideException(String message) {
        super(message);
    }
}
