// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: only the members the app calls.
package com.github.mikephil.charting.highlight;

/**
 * A highlighted value of a chart. The stand-in highlights nothing, so this is a type only.
 */
public class Highlight {
}
