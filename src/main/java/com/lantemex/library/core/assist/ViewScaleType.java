package com.lantemex.library.core.assist;

/**
 * How an image is scaled into its view: whole inside it, or cropped to cover it.
 */
public enum ViewScaleType {
	FIT_INSIDE, CROP
}
