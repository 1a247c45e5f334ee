/*
 * Base for captcha generators: a subclass draws the image, and this class holds the answer and
 * size and hands out distinct colours through the shared usedColors list.
 */
package com.nh.tadu.widgets;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.List;
import java.util.Random;

public abstract class Captcha {


	static protected List<Integer> usedColors;

	private int width;
	private int height;
	protected String answer = "";
	protected Bitmap image;
	protected int x = 0;
	protected int y = 0;

	abstract protected Bitmap image();


	/**
	 * Draws indices 0 to 8 until one is not yet in usedColors, records it and maps it to a colour,
	 * so calls give colours not yet in the list.
	 */
	public static int color() {
		int i;
		Random random = new Random();

		do {
			i = random.nextInt(9);
		} while (usedColors.contains(i));

		usedColors.add(i);

		switch (i) {
			case 0:
				return Color.BLACK;
			case 1:
				return Color.BLUE;
			case 2:
				return Color.CYAN;
			case 3:
				return Color.DKGRAY;
			case 4:
				return Color.GRAY;
			case 5:
				return Color.GREEN;
			case 6:
				return Color.MAGENTA;
			case 7:
				return Color.RED;
			case 8:
				return Color.YELLOW;
			default:
				return Color.WHITE;
		}
	}


	/**
	 * Exact, case-sensitive comparison; user_input must not be null.
	 */
	public boolean checkAnswer(String user_input) {
		return user_input.equals(answer);
	}


	public int getHeight() {
		return height;
	}

	public Bitmap getImage() {
		return image;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Values outside 1 to 9999 fall back to 100; for example, setHeight(0) gives 100.
	 */
	public void setHeight(int height) {
		if (height > 0 && height < 10000)
			this.height = height;
		else
			this.height = 100;
	}

	/**
	 * Same range check as for height, with 300 as the fallback.
	 */
	public void setWidth(int width) {
		if (width > 0 && width < 10000)
			this.width = width;
		else
			this.width = 300;
	}

}
