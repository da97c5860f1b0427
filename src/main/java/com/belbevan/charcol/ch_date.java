package com.belbevan.charcol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

//class to hold a date time as yyyymmddhhnnss format (14 digit number total integer not needed though)
public class ch_date {
	int year, month, day, minute, second, hour;
	
	//constructor sets the current date and time
	public ch_date() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so month holds 0 to 11; it is formatted as 1 to 12.
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		second = c.get(Calendar.SECOND);
	}
	
	/**
	 * Fourteen digits: a 4-digit year, then 2 digits each for month, day, hour, minute and second.
	 */
	public String get_mysql_formatted_date() {
		String mysql_formatted_date;
		
		mysql_formatted_date = String.format("%04d", year) +
		  		String.format("%02d", month + 1) +
		  		String.format("%02d", day) +
		  		String.format("%02d", hour) +
				String.format("%02d", minute) +
				String.format("%02d", second);
		
		return mysql_formatted_date; 
	}
	
	public ch_date duplicate() {
		// The constructor reads the clock, but every field is overwritten straight after.
		ch_date s = new ch_date();
		s.year = this.year;
		s.month = this.month;
		s.day = this.day;
		s.hour = this.hour;
		s.minute = this.minute;
		s.second = this.second;
		return s;
	}

	/**
	 * Six ints in this exact order, and read_from_stream must match it. Write errors are
	 * swallowed.
	 */
	public void write_to_stream(DataOutputStream ds) {
		try {
			ds.writeInt(year);
			ds.writeInt(month);
			ds.writeInt(day);
			ds.writeInt(hour);
			ds.writeInt(minute);
			ds.writeInt(second);
		}catch (IOException e) {
			//when reading in the opposite function, it should fail
		} 
	} 
	
	/**
	 * If reading fails part way, the error reaches the caller; the fields already read keep their
	 * new values and the rest keep their old ones.
	 */
	public void read_from_stream(DataInputStream ds) throws IOException {
		year = ds.readInt();
		month = ds.readInt();
		day = ds.readInt();
		hour = ds.readInt();
		minute = ds.readInt();
		second = ds.readInt();
	}
}
