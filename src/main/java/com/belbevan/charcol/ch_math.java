/*
 * Static float and int helpers: a segment intersection test, byte-order reversal for values read
 * big-endian from little-endian data, clamping, and min and max.
 */
package com.belbevan.charcol;

public class ch_math {
    
    // line line intersection
    public static boolean line_intersection(float l1_x1, float l1_y1, float l1_x2, float l1_y2, float l2_x1, float l2_y1, float l2_x2, float l2_y2) {
        float ua_t,ub_t,u_b;        
        float ua,ub;
        
        // A segment whose two ends are the same point never counts as intersecting.
        if((l1_x1 == l1_x2 && l1_y1 == l1_y2) ||
           (l2_x1 == l2_x2 && l2_y1 == l2_y2))
            return false;

        // u_b is the cross product of the two direction vectors; it is zero when the segments are
        // parallel.
        u_b = (l2_y2 - l2_y1) * (l1_x2 - l1_x1) -
              (l2_x2 - l2_x1) * (l1_y2 - l1_y1);

        ua_t = (l2_x2 - l2_x1) * (l1_y1 - l2_y1) -
               (l2_y2 - l2_y1) * (l1_x1 - l2_x1);

        ub_t = (l1_x2 - l1_x1) * (l1_y1 - l2_y1) -
               (l1_y2 - l1_y1) * (l1_x1 - l2_x1);

        // Parallel segments meet only if they are also collinear (both numerators zero) and their
        // bounding boxes overlap.
        if(u_b == 0)
        {
            if(ua_t == 0 && ub_t == 0)
            {
                if(min(l1_x1, l1_x2) <= max(l2_x1, l2_x2) && min(l2_x1, l2_x2) <= max(l1_x1, l1_x2) &&
                   min(l1_y1, l1_y2) <= max(l2_y1, l2_y2) && min(l2_y1, l2_y2) <= max(l1_y1, l1_y2))
                    return true;
                else
                    return false;
             }
             else
             {
                return false;
            }
        }
        else
        {
            ua = ua_t / u_b;
            ub = ub_t / u_b;

            // Both parameters must fall within 0..1 inclusive, so touching endpoints count. For
            // (0,0)-(2,2) against (0,2)-(2,0), u_b = -8 and both numerators are -4, so ua = ub =
            // 0.5 and the result is true.
            if(0 <= ua && ua <= 1 && 0 <= ub && ub <= 1)
                return true;
            else
                return false;
        }
    }
    
    /**
     * Reverses the raw bit pattern, so a little-endian float read by a big-endian reader becomes
     * its real value.
     */
    public static float float_swap_endian(float x) {
        return Float.intBitsToFloat(Integer.reverseBytes(Float.floatToIntBits(x)));
    }
    
    public static int int_swap_endian(int x) {
        return Integer.reverseBytes(x);
    }
    
    /**
     * If low_value exceeds high_value, the second test wins and high_value is returned.
     */
    public static float clamp_to_range(float value, float low_value, float high_value) {
        float x = value;
        if(x < low_value) x = low_value;
        if(x > high_value) x = high_value;
        return x;
    }
    
    public static int clamp_to_range(int value, int low_value, int high_value) {
        int x = value;
        if(x < low_value) x = low_value;
        if(x > high_value) x = high_value;
        return x;
    }
    
    public static float max(float x, float y) {
        if(x < y)
            return y;
        else
            return x;
    }
    
    public static int max(int x, int y) {
        if(x < y)
            return y;
        else
            return x;
    }
    
    public static float min(float x, float y) {
        if(x < y)
            return x;
        else
            return y;
    }
    
    public static int min(int x, int y) {
        if(x < y)
            return x;
        else
            return y;
    }
}
