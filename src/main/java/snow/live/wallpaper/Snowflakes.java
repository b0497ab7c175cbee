/*
 * Holds one flake's bitmap, integer position and speed factor; delta moves it one frame, and the
 * setters let a caller place it elsewhere.
 */
package snow.live.wallpaper;

import android.graphics.Bitmap;

/**
 * One falling flake: its picture, its place and the speed factor of its layer.
 */
public class Snowflakes {

	private Bitmap image;
	private int x, y;
	private float speed;

	public Snowflakes(Bitmap image, int x, int y, float speed) {
		this.image = image;
		this.x = x;
		this.y = y;
		this.speed = speed;
	}

	/**
	 * One frame's move: down by the flake's speed factor times step, right by step.
	 */
	public void delta(int step) {
		x += step;
		// Compound assignment narrows y + speed * step back to int, dropping the fraction: y 20,
		// speed 2.5, step 1 gives 22.
		y += speed * step;
	}

	public Bitmap getImage() {
		return image;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}
}
