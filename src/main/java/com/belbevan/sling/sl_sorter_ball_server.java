/*
 * Picks a random ball type from two draws: a coin flip for the side and a second draw against
 * normal_ball_chance for the kind.
 */
package com.belbevan.sling;

public class sl_sorter_ball_server
{

	public int ball_type;

	public static final int BALL_TYPE_NORMAL_RIGHT = 0;
	public static final int BALL_TYPE_NORMAL_LEFT = 1;
	public static final int BALL_TYPE_LIFE_RIGHT = 2;
	public static final int BALL_TYPE_LIFE_LEFT = 3;

	/**
	 * One past the last type, so it equals 4.
	 */
	public static int BALL_TYPE_NEXT_LEVEL = BALL_TYPE_LIFE_LEFT + 1;


	public float normal_ball_chance = 0.97f;
	public float life_ball_chance = 0.03f;

	public void get_next_ball()
	{
		// A draw above 0.5 puts the ball on the right.
		boolean ball_pos = (Math.random() > 0.5)? true : false;
		float rand = (float)Math.random();

		// A draw of 0.98 is not below 0.97, so it gives a life ball on the chosen side.
		if(rand < normal_ball_chance)
		{
			if(ball_pos)
				ball_type = BALL_TYPE_NORMAL_RIGHT;
			else
				ball_type = BALL_TYPE_NORMAL_LEFT;
		}
		else
		{
			if(ball_pos)
				ball_type = BALL_TYPE_LIFE_RIGHT;
			else
				ball_type = BALL_TYPE_LIFE_LEFT;
		}
	}
}
