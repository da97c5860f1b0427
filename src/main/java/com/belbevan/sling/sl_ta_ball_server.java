/*
 * Picks a random lane and ball kind for the next ball, using cumulative chance thresholds held in
 * public fields that callers can change.
 */
package com.belbevan.sling;

public class sl_ta_ball_server {

    private static final int BALL_TYPE_NONE = 0;
    private static final int BALL_TYPE_NORMAL = 1;
    private static final int BALL_TYPE_LIFE_BALL = 2;
    private static final int BALL_TYPE_MULTIPLIER = 3;
    private static final int BALL_TYPE_DEATH_BALL = 4;

    public int ball_pos;
    public int ball_type;

    public float no_ball_chance = 0.0f;
    public float normal_ball_chance = 0.90f;
    public float multiplier_ball_chance = 0.05f;
    public float death_ball_chance = 0.04f;
    public float life_ball_chance = 0.01f;

    public void get_next_ball() {
        // Math.random is below 1, so ball_pos is 0 to 3.
        ball_pos = (int) (Math.random() * 4.0);
        float rand = (float) Math.random();
        // With the default chances the bounds are 0, 0.90, 0.95, 0.99 and 1.00. For example rand =
        // 0.93 gives a multiplier ball. If the chances add up to less than rand, ball_type keeps
        // its previous value.
        if (rand < no_ball_chance) ball_type = BALL_TYPE_NONE;
        else if (rand < normal_ball_chance + no_ball_chance) ball_type = BALL_TYPE_NORMAL;
        else if (rand < normal_ball_chance + no_ball_chance + multiplier_ball_chance)
            ball_type = BALL_TYPE_MULTIPLIER;
        else if (rand < normal_ball_chance + no_ball_chance + multiplier_ball_chance + death_ball_chance)
            ball_type = BALL_TYPE_DEATH_BALL;
        else if (rand < normal_ball_chance + no_ball_chance + multiplier_ball_chance + death_ball_chance + life_ball_chance)
            ball_type = BALL_TYPE_LIFE_BALL;
    }

}
