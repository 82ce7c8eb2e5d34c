// Stand-in for svenkapudija's ImageResizer library enum com.svenkapudija.imageresizer.operations.ResizeMode
// (not served by any registry): how ImageResizer.resize treats the requested size.
package com.svenkapudija.imageresizer.operations;

public enum ResizeMode {
    AUTOMATIC, FIT_TO_WIDTH, FIT_TO_HEIGHT, FIT_EXACT
}
