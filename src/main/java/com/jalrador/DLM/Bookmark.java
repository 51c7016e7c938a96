/*
 * Immutable resume point holding a chapter index and a position; empty() is true when neither is
 * above zero, as with the no-argument constructor.
 */
package com.jalrador.DLM;

public class Bookmark {
    final int position;
    final int chapter;

    public Bookmark() {
        this(0, 0);
    }

    public Bookmark(int position, int chapter) {
        this.position = position;
        this.chapter = chapter;
    }

    public int getPosition() { return position; }
    public int getChapter() { return chapter; }
    public boolean empty() { return position <= 0 && chapter <= 0; }
}
