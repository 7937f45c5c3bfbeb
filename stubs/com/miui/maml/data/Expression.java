package com.miui.maml.data;

/** Stand-in for the markup renderer's expression (not served). */
public class Expression {
}
