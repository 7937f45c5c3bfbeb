package me.ele.lancet.base;

/** Stand-in for the lancet weaving library's Scope (not served): which classes a hook targets. */
public enum Scope {
    SELF,
    LEAF
}
