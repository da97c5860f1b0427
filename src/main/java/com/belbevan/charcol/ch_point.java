package com.belbevan.charcol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//a simple 2D point class
public class ch_point {
	public float x, y;
	
	public ch_point() {
		x = 0;
		y = 0;
	}
	public void set(float x_value, float y_value) { 
		x = x_value; 
		y = y_value; 
	}
	public void set(ch_point p) {
		x = p.x; 
		y = p.y; 
	}
	/**
	 * The angle is in degrees: set2(2,90) gives about (0,2).
	 */
	public void set2(float length, float angle) {
		x = (float) (length*Math.cos(angle*Math.PI/180));
		y = (float) (length*Math.sin(angle*Math.PI/180));
	}
	public float length() {
		return (float) Math.sqrt(x*x+y*y); 
	}
	public float length_squared() {
		return x*x+y*y; 
	}
	public float dot(ch_point p) { 
		return x*p.x + y*p.y; 
	}
	/**
	 * 2D cross product. Its sign tells which side of this vector p lies on, and it is zero when
	 * they are parallel.
	 */
	public float perp(ch_point p) { 
		return x*p.y - y*p.x; 
	}
	/**
	 * A zero-length point gives (0,0) rather than NaN.
	 */
	public ch_point normalise() { //return a normalised version of the point
		ch_point norm = new ch_point();
		float len = length();
		if(len!=0) {
			norm.x = x/len;
			norm.y = y/len;
		}
		return norm;
	}
	public void normalise_self() {
		float len = length();
		if(len!=0) {
			x/=len;
			y/=len;
		}
	}
	/**
	 * (x,y) becomes (-y,x): (1,0) becomes (0,1). In the renderer's y-down screen space that points
	 * to the right of the original.
	 */
	public ch_point normal_right() {
		ch_point p = new ch_point();
		p.x = -y;
		p.y = x;
		return p;
	}
	public void normal_right_self() {
		float t = x;
		x = -y;
		y = t;
	}
	public ch_point normal_left() {
		ch_point p = new ch_point();
		p.x = y;
		p.y = -x;
		return p;
	}
	public void normal_left_self() {
		float t = x;
		x = y;
		y = -t;
	}
	
	/**
	 * A zero-length p normalises to (0,0), so the result is (0,0).
	 */
	public ch_point project(ch_point p) { //project this point onto the direction of p
		ch_point proj = new ch_point();
		ch_point np = new ch_point();
		np = p.normalise();
		float dp = dot(np);
		proj.x = np.x*dp;
		proj.y = np.y*dp;
		return proj;
	}
	
	/**
	 * Writes into working_point instead of allocating, so p itself is not modified.
	 */
	public void project_self(ch_point p, ch_point working_point) { //project this point onto the direction of p, uses working_point to hold temp calculation
		working_point.set(p);
		working_point.normalise_self();
		float dp = dot(working_point);
		x = working_point.x*dp;
		y = working_point.y*dp;
	}
	
	public boolean in_circle(float cx, float cy, float rad) {
		// Points exactly on the circle count as inside.
		if((cx-x)*(cx-x)+(cy-y)*(cy-y)<=rad*rad) return true;
		else return false;
	}
	
	public boolean in_circle(ch_point pos, float rad) {
		if((pos.x-x)*(pos.x-x)+(pos.y-y)*(pos.y-y)<=rad*rad) return true;
		else return false;
	}
	
	public boolean in_rectangle(float pos_x, float pos_y, float dim_x, float dim_y) {
		// Edges are inclusive. A negative dim matches nothing.
		if(x>=pos_x&&x<=pos_x + dim_x&&y>=pos_y&&y<=pos_y + dim_y) return true;
		else return false;
	}
	
	public boolean in_rectangle(ch_point pos, ch_point dim) {
		if(x>=pos.x&&x<=pos.x + dim.x&&y>=pos.y&&y<=pos.y + dim.y) return true;
		else return false;
	}
	
	public void rotate_about_point(float cx, float cy, double angle) {
		// Degrees, rotating from +x toward +y.
		float nx = (float) ((x-cx)*Math.cos(Math.PI*angle/180) - (y-cy)*Math.sin(Math.PI*angle/180));
		float ny = (float) ((x-cx)*Math.sin(Math.PI*angle/180) + (y-cy)*Math.cos(Math.PI*angle/180));
		x = nx + cx;
		y = ny + cy;
	}
	
	//write this point to a file stream
	public void write_to_file(DataOutputStream fout) throws IOException {
		// Writes 8 bytes, x then y. read_from_file must read them in the same order.
		fout.writeFloat(x);
		fout.writeFloat(y);
	}
	
	//read the point from a file stream
	public void read_from_file(DataInputStream fin) throws IOException {
		x = fin.readFloat();
		y = fin.readFloat();
	}
	
	//return the angle (in degrees) of the vector from the point (px,py) to this point
	public float direction_to(float px, float py) {
		// atan2 gives -180 to 180 degrees.
		return (float)(180*Math.atan2(y-py, x-px)/Math.PI);
	}
	
	//return the angle (in degrees) of the vector from another point to this point
	public float direction_to(ch_point p) {
		return (float)(180*Math.atan2(y-p.y, x-p.x)/Math.PI);
	}
	
	//return the distance this point is from another point
	public float distance_to(ch_point p) {
		return (float)Math.sqrt((x-p.x)*(x-p.x)+(y-p.y)*(y-p.y));
	}
	
	//return the squared distance this point is from another point
	public float distance_to_squared(ch_point p) {
		// Skips the sqrt, for comparing distances against a squared radius.
		return (x-p.x)*(x-p.x)+(y-p.y)*(y-p.y);
	}
}
