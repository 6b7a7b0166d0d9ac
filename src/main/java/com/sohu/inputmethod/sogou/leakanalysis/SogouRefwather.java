package com.sohu.inputmethod.sogou.leakanalysis;

/**
 * The app's handle on memory-leak watching, kept while the app runs. No leak-analysis tool is
 * built in, so it watches nothing.
 */
public class SogouRefwather {
}
