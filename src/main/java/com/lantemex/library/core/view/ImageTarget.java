package com.lantemex.library.core.view;

/**
 * The view an image is loaded into. The library's caller hands it in; a size of 0 or less means
 * not yet known.
 */
public interface ImageTarget {

	int getWidth();

	int getHeight();
}
