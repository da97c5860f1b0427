package com.belbevan.charcol;

// ch_string is a replacement to String whose contents can be set in place, so no new objects
// have to be created when a number or text changes.
//
// WARNING: the variables are public so they can be read and modified directly.  This class makes
// no guarantees for safety when you do so.

public class ch_string
{
	// the maximum length the string can ever be.  You can treat this as a const variable.
	public int max_length;

	// public so you can quickly iterate over a ch_string or make your own modifications.  If you
	// modify this, you MUST make sure you keep characters[] in sync with it.  The number of
	// character that are valid in characters[] are from index 0 to length-1.  After length gets
	// larger than max_length, undefined results may occur!
	public int length;

	// how many decimal places to include when setting a float.  You can treat this as a const
	// variable.
	public int nb_decimal_places;

	// actually holds the string characters.  You can modify these, but make sure you keep length in
	// sync with characters[].
	public char[] characters;

	// initializes a character array of maximum length and size specified by the parameter.
	// string_max_length is the size of characters
	public ch_string(int string_max_length)
	{
		// characters is allocated once at max_length and never grows, so every setter must stay
		// within max_length characters.
		max_length = string_max_length;
		length = 0;
		nb_decimal_places = 2;
		characters = new char[max_length];
	}

	// still a slow method, since every character of the String has to be copied.
	public void set(String s)
	{
		// A null String gives an empty string instead of throwing.
		if (s == null)
			length = 0;
		else
		{
			length = s.length();
			for (int i = 0; i < length; i++)
				characters[i] = s.charAt(i);
		}
	}

	// Sets the string to the digits of n (becomes a numerical string).
	// Sets length, so, you don't have to clear the string first.
	public void set(int n)
	{
		// handle special case: n is 0, and we want to output a 0
		if (n == 0 && max_length > 0)
		{
			characters[0] = '0';
			length = 1;
			return;
		}
		int r = n;
		length = 0;
		while (r != 0)
		{
			// On overflow the string is emptied and the error logged, so a truncated number is
			// never left behind. A negative number keeps one more place for its minus sign.
			if (length >= max_length - (n < 0 ? 1 : 0))
			{
				ch.l("run out of string to store the integer in ch_string.set(int)");
				length = 0;
				return;
			}
			// Digits come out least significant first, so 123 is stored as "321" and then reversed
			// by flip(); 48 is '0'. A negative n gives remainders of 0 to -9.
			characters[length] = (char)(Math.abs(r % 10) + 48);
			r /= 10;
			length++;
		}
		// the minus sign goes last, so flip() puts it in front
		if (n < 0)
			characters[length++] = '-';
		flip();
	}

	// same as set, only specifies where to start setting.  Characters before start_pos are kept,
	// and length is set to the end of the written digits.
	public void set_offset(int n, int start_pos)
	{
		// handle special case: n is 0, and we want to output a 0
		if (n == 0 && max_length > start_pos)
		{
			// A zero keeps the characters before start_pos and writes a single '0' after them.
			characters[start_pos] = '0';
			length = start_pos + 1;
			return;
		}
		int r = n;
		length = start_pos;
		while (r != 0)
		{
			if (length >= max_length - (n < 0 ? 1 : 0))
			{
				ch.l("run out of string to store the integer in ch_string.set(int)");
				length = 0;
				return;
			}
			characters[length] = (char)(Math.abs(r % 10) + 48);
			r /= 10;
			length++;
		}
		if (n < 0)
			characters[length++] = '-';
		// the digits (and the minus sign after them) were written in reverse order
		flip_section(start_pos, length-1);
	}

	// float to string
	public void set(float n)
	{
		length = 0;
		int k = 1;
		for (length = 0; length < nb_decimal_places; length++)
		{
			// must be checked here, because the exponent increments through the for
			// loop.
			if (nb_decimal_places-length-1 >= max_length)
			{
				ch.l("run out of string to store the float in ch_string.set(float)");
				length = 0;
				return;
			}
			// k grows by 10 each pass, so pass j writes the (j+1)th decimal digit at index
			// nb_decimal_places-1-j. Example: n = 3.14 with 2 places puts '1' at index 1 and '4'
			// at index 0, giving "41". The '.' and integer digits follow as "41.3", and flip()
			// turns that into "3.14".
			k *= 10;
			characters[nb_decimal_places-length-1] = (char)(((int)(k*n) % 10) + 48);
		}
		if (length < max_length)
		{
			characters[length] = '.';
			length++;
		}
		else
		{
			ch.l("run out of string to store the float in ch_string.set(float)");
			length = 0;
			return;
		}
		// The cast truncates toward zero, so 3.99 gives an integer part of 3.
		int r = (int)n;
		// handle special case: the integer part is 0, and we want to output a 0.
		if (r == 0)
		{
			// Without this, 0.5 would print as ".50".
			characters[length] = '0';
			length++;
		}
		while (r != 0)
		{
			if (length >= max_length)
			{
				ch.l("run out of string to store the integer in ch_string.set(int)");
				length = 0;
				return;
			}
			characters[length] = (char)((r % 10) + 48);
			r /= 10;
			length++;
		}
		flip();
	}

	// same as set, only offset by start_pos.
	// float to string
	public void set_offset(float n, int start_pos)
	{
		int k = 1;
		for (length = start_pos; length < start_pos+nb_decimal_places; length++)
		{
			// must be checked here, because the exponent increments through the for
			// loop.
			if (start_pos+nb_decimal_places-(length-start_pos)-1 >= max_length)
			{
				ch.l("run out of string to store the float in ch_string.set(float)");
				length = 0;
				return;
			}
			k *= 10;
			characters[start_pos+nb_decimal_places-(length-start_pos)-1] = (char)(((int)(k*n) % 10) + 48);
		}
		if (length < max_length)
		{
			characters[length] = '.';
			length++;
		}
		else
		{
			ch.l("run out of string to store the float in ch_string.set(float)");
			length = 0;
			return;
		}
		int r = (int)n;
		// handle special case: the integer part is 0, and we want to output a 0.
		if (r == 0)
		{
			characters[length] = '0';
			length++;
		}
		while (r != 0)
		{
			if (length >= max_length)
			{
				ch.l("run out of string to store the integer in ch_string.set(int)");
				length = 0;
				return;
			}
			characters[length] = (char)((r % 10) + 48);
			r /= 10;
			length++;
		}
		// Only the characters written by this call are reversed; those before start_pos stay in
		// order.
		flip_section(start_pos, length-1);
	}

	// flips from characters[0] to characters[length-1]
	private void flip()
	{
		for (int i = 0; i < length/2; i++)
		{
			char temp = characters[i];
			characters[i] = characters[length-1-i];
			characters[length-1-i] = temp;
		}
	}

	// flips from characters[start] to characters[end]
	private void flip_section(int start, int end)
	{
		// Swaps the inclusive range start..end. With an odd count the middle character stays in
		// place.
		for (int i = 0; i < (end+1-start)/2; i++)
		{
			char temp = characters[start+i];
			characters[start+i] = characters[end-i];
			characters[end-i] = temp;
		}
	}

	// returns the character at i position, or if i is out of bounds, null character.
	public char char_at(int i)
	{
		// An out-of-range index returns '\0' instead of throwing.
		if (i < 0 || i >= length)
			return 0;
		else
			return characters[i];
	}
}
