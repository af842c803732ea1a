/*
 * Mutable width and height pair, zero by default; fitSize reads one and fills another.
 */
package org.SoldaRix;

public class Size {
    public int width = 0;
    public int height = 0;

    public Size() {
        this.width = 0;
        this.height = 0;
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
