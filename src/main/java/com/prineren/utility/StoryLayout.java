package com.prineren.utility;

import android.graphics.Typeface;

/**
 * Sizes and text settings of a story strip: imageCount photos of imageWidth by imageHeight in a
 * row, with margins, the spacing between photos, and a text area below them for the title.
 */
public final class StoryLayout
{
	/**
	 * FinalScreenActivity passes the margins, spacing and text area already converted from dp to
	 * pixels.
	 */
	public int imageWidth;
	public int imageHeight;
	public int marginLeft;
	public int marginRight;
	public int marginTop;
	public int textAreaHeight;
	public int imageSpacing;
	/**
	 * The photo count; MyView and SplittedView read it as imageCount, FourthActivity as photoCount.
	 */
	public int imageCount;
	/**
	 * This is set from the same argument as imageCount, but the two are separate fields, so
	 * changing one leaves the other as it was.
	 */
	public int photoCount;
	public float textSize;
	public Typeface typeface;
	public int textColor;

	/**
	 * The order matters to callers: the three margins come before the text area and spacing, and
	 * photoCount fills both count fields.
	 */
	public StoryLayout(int imageWidth, int imageHeight, int marginLeft, int marginRight, int marginTop, int textAreaHeight, int imageSpacing, int photoCount, float textSize, Typeface typeface, int textColor)
	{
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.marginLeft = marginLeft;
		this.marginRight = marginRight;
		this.marginTop = marginTop;
		this.textAreaHeight = textAreaHeight;
		this.imageSpacing = imageSpacing;
		this.imageCount = photoCount;
		this.photoCount = photoCount;
		this.textSize = textSize;
		this.typeface = typeface;
		this.textColor = textColor;
	}
}
