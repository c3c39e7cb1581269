package ru.valvonex.mapi;

/** One page of a paged list: its index, the positions of its first and last items (inclusive) and the kind of pack. */
public class Page {
    public final int index;
    public final int start;
    public final int end;
    public final int packType;

    public Page(int index, int start, int end, int packType) {
        this.index = index;
        this.start = start;
        this.end = end;
        this.packType = packType;
    }

    @Override
    public String toString() {
        return "Page{" + index + ": " + start + ".." + end + ", " + packType + '}';
    }
}
