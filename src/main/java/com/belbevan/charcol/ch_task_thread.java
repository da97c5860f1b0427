package com.belbevan.charcol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

// a simple class to thread simple tasks.  Override perform_task(), and call in your code with
// new my_ch_task_thread(handler, task_descriptor).

public class ch_task_thread extends Thread
{
	// constants
	// -------------------------------------------------------------------------------------------------
	// return any values greater than 1 in perform_task() if you have any additional success
	// codes.
	public static final int RESULT_ERROR = 0;
	public static final int RESULT_OK = 1;
	// the very first user result starts at this value
	public static final int FIRST_USER_RESULT = 2;
	// the key that will contain the result in the message.
	public static final String FINISHED_TASK = "ch_task_completed";
	// -------------------------------------------------------------------------------------------------
	// constants

	// variables
	// -------------------------------------------------------------------------------------------------
	Handler handler;
	// extra information to pass along
	Object task_descriptor;
	// -------------------------------------------------------------------------------------------------
	// variables

	// report_to_handler is the handler you want to get notified when the task is complete.
	// task_descriptor_object is entirely user defined, and is the data passed along to perform_task.
	public ch_task_thread(Handler report_to_handler, Object task_descriptor_object)
	{
		super();
		handler = report_to_handler;
		task_descriptor = task_descriptor_object;
	}

	public void run()
	{
		// default return is RESULT_OK
		int result = perform_task(task_descriptor);
		// Runs on this thread; the result reaches the handler as a message, processed on the
		// handler's own thread.
		report_finished(result);
	}

	// sends the result to the handler
	public void report_finished(int result_id)
	{
		// The result is stored in the message's data Bundle under FINISHED_TASK, not in msg.what
		// or msg.arg1.
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt(FINISHED_TASK, result_id);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	/**
	 * Override this. It runs on this worker thread, not on the handler's thread.
	 */
	public int perform_task(Object task)
	{
		return RESULT_OK;
	}
}
