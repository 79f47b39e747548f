/*
 * Empty class holding only an empty private inner class Entry.
 */
package java.util;

public class Map2 {
    private class Entry {
    }
}
