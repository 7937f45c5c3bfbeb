/*
 * Declares an empty package-private class that has no members or behavior.
 */
package miui.mihome.resourcebrowser.browse;

class FragmentAccessTag {
}
