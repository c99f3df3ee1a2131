// Stand-in for the line chart library's (repackaged MPAndroidChart) highlight descriptor; a type only here.
package com.github.utils;

/**
 * Empty here; MPAndroidChart's Highlight carries the x index and the data set index.
 */
public class Highlight {
}
