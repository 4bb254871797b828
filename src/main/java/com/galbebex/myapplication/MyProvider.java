/*
 * Subclasses FileProvider without changes, so it behaves exactly as FileProvider does.
 */
package com.galbebex.myapplication;

import androidx.core.content.FileProvider;

public class MyProvider extends FileProvider {
}
