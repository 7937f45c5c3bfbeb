/*
 * Declares an empty package-private class with no members and no behavior of its own.
 */
package miui.mihome.resourcebrowser.browse;

class AdapterAccessTag {
}
