/*
 * Mutable record for one particle's integer state and the Paint used to draw it. The state covers
 * position, per-step x, y and angle increments, an alpha cap and its increment, and a counter. It
 * is exposed through plain getters and setters that do no validation.
 */
package com.midevex.moonlightlivewallpaper;

import android.graphics.Paint;

public class Particle {
	 /**
	  * Package-private, so same-package code may bypass the accessors. Every field starts at 0,
	  * and p starts as null.
	  */
	 int x,y,x_inc,y_inc,angle,angle_inc,max_alpha,max_inc,count;
	 Paint p;
	public int getAngle() {
		return angle;
	}
	public int getAngle_inc() {
		return angle_inc;
	}
	public int getCount() {
		return count;
	}
	public int getMax_alpha() {
		return max_alpha;
	}
	public int getMax_inc() {
		return max_inc;
	}
	public Paint getP() {
		return p;
	}
	public int getX() {
		return x;
	}
	public int getX_inc() {
		return x_inc;
	}
	public int getY() {
		return y;
	}
	public int getY_inc() {
		return y_inc;
	}
	public void setAngle(int angle) {
		this.angle = angle;
	}
	public void setAngle_inc(int angle_inc) {
		this.angle_inc = angle_inc;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setMax_alpha(int max_alpha) {
		this.max_alpha = max_alpha;
	}
	public void setMax_inc(int max_inc) {
		this.max_inc = max_inc;
	}
	public void setP(Paint p) {
		this.p = p;
	}
	public void setX(int x) {
		this.x = x;
	}
	public void setX_inc(int x_inc) {
		this.x_inc = x_inc;
	}
	public void setY(int y) {
		this.y = y;
	}
	public void setY_inc(int y_inc) {
		this.y_inc = y_inc;
	}

}
