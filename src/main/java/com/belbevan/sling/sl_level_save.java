/*
 * Per-level best results; -1 in best_time, best_nb_gates or best_nb_slings means no result
 * recorded yet.
 */
package com.belbevan.sling;

public class sl_level_save 
{
    String id;
    boolean completed;
    float best_time;
    int best_nb_gates;
    int best_nb_slings;

    public sl_level_save()
    {
        id = new String();
        completed = false;
        best_time = -1.0f;
        best_nb_gates = -1;
        best_nb_slings = -1;
    }
}
