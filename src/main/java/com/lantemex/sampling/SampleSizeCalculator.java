/*
 * Works out how much to downsample an image when decoding it. A target size is taken from the view
 * or a fallback, then an integer sample size is chosen for fit-inside or crop scaling, optionally
 * a power of two. The result is raised until the decoded image fits within the largest OpenGL
 * texture, which is read once when the class loads. computeScale gives the float factor that is
 * applied after decoding.
 */
package com.lantemex.sampling;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Calculates sample size for image loading
 * 
 */
public final class SampleSizeCalculator {

	private static ImageSize maxImageSize;

	static {
		int[] maxTextureSize = new int[1];
		// Queried in the static initializer, so this runs on first use of the class. A result
		// below 2048, such as 0, is raised to 2048.
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		int maxBitmapSize = Math.max(maxTextureSize[0], 2048);
		maxImageSize = new ImageSize(maxBitmapSize, maxBitmapSize);
	}

	/**
	 * Computes the target {@link ImageSize} from the provided {@linkplain ImageAware view}.
	 * Falls back to the provided fallbackSize if the target size cannot be determined.
	 * 
	 * @return the resolved target size
	 */
	public static ImageSize resolveTargetSize(ImageAware view, ImageSize fallbackSize) {
		int width = view.getWidth();
		// Zero or negative view sizes, for instance before layout, use the fallback's width and
		// height.
		if (width <= 0) {
			width = fallbackSize.getWidth();
		}
		int height = view.getHeight();
		if (height <= 0) {
			height = fallbackSize.getHeight();
		}
		return new ImageSize(width, height);
	}

	/**
	 * Computes sample size for down-sampling image given, considering the target dimensions.
	 */
	public static int computeSampleSize(ImageSize imageSize, ImageSize targetSize, ViewScaleType scaleType, boolean powerOf2Scale) {
		int width = imageSize.getWidth();
		int height = imageSize.getHeight();
		int targetWidth = targetSize.getWidth();
		int targetHeight = targetSize.getHeight();

		int scale = 1;
		switch (scaleType) {
		case FIT_INSIDE:
			if (powerOf2Scale) {
				// For example, 4000x3000 into 500x500: the halves 2000 and 1500 give scale 1 to 2
				// to 4, then 500 and 375 no longer exceed the target, so the loop stops at 4.
				int halfWidth = width / 2;
				int halfHeight = height / 2;
				while (halfWidth / scale > targetWidth || halfHeight / scale > targetHeight) {
					scale *= 2;
				}
			} else {
				// For the same image this gives max(8, 6) = 8, so the whole image fits inside the
				// target.
				scale = Math.max(width / targetWidth, height / targetHeight);
			}
			break;
		case CROP:
			if (powerOf2Scale) {
				int halfWidth = width / 2;
				int halfHeight = height / 2;
				// With && the loop stops once either half fits, so the scaled image still covers
				// the target on both sides.
				while (halfWidth / scale > targetWidth && halfHeight / scale > targetHeight) {
					scale *= 2;
				}
			} else {
				scale = Math.min(width / targetWidth, height / targetHeight);
			}
			break;
		}

		// A target larger than the image makes the integer division 0, so the result is clamped
		// back to 1.
		if (scale < 1) {
			scale = 1;
		}
		scale = adjustSampleSize(width, height, scale, powerOf2Scale);
		return scale;
	}

	// Increases the sample size until the image fits within the maximum texture size.
	private static int adjustSampleSize(int srcWidth, int srcHeight, int initialSampleSize, boolean powerOf2) {
		int maxWidth = maxImageSize.getWidth();
		int maxHeight = maxImageSize.getHeight();
		int scale = initialSampleSize;
		// For example, a width of 8192 against a 4096 limit moves scale from 1 to 2.
		while (srcWidth / scale > maxWidth || srcHeight / scale > maxHeight) {
			if (powerOf2) {
				scale *= 2;
			} else {
				scale++;
			}
		}
		return scale;
	}

	public static int computeMaxSampleSize(ImageSize imageSize) {
		int width = imageSize.getWidth();
		int height = imageSize.getHeight();
		int maxWidth = maxImageSize.getWidth();
		int maxHeight = maxImageSize.getHeight();

		// Rounds up so a partial overflow counts as a full step: 5000 over 4096 gives 2.
		int widthScale = (int) Math.ceil((float) width / maxWidth);
		int heightScale = (int) Math.ceil((float) height / maxHeight);
		return Math.max(widthScale, heightScale);
	}

	// Returns the factor that scales the image to the target size, or 1 when no scaling applies.
	public static float computeScale(ImageSize imageSize, ImageSize targetSize, ViewScaleType scaleType, boolean powerOf2) {
		int width = imageSize.getWidth();
		int height = imageSize.getHeight();
		int targetWidth = targetSize.getWidth();
		int targetHeight = targetSize.getHeight();

		float scale;
		float widthScale = (float) width / targetWidth;
		float heightScale = (float) height / targetHeight;
		// For example, 1000x800 into 500x500 with FIT_INSIDE: widthScale 2 beats heightScale 1.6,
		// so targetHeight becomes 400. Both 500 and 400 are below the source, so the result is
		// 0.5.
		if ((scaleType == ViewScaleType.FIT_INSIDE && widthScale >= heightScale) || (scaleType == ViewScaleType.CROP && widthScale < heightScale)) {
			scale = widthScale;
			targetHeight = (int) (height / scale);
		} else {
			scale = heightScale;
			targetWidth = (int) (width / scale);
		}
		if ((!powerOf2 && targetWidth < width && targetHeight < height) || (powerOf2 && targetWidth != width && targetHeight != height)) {
			scale = (float) targetWidth / width;
		} else {
			scale = 1;
		}
		return scale;
	}
}
