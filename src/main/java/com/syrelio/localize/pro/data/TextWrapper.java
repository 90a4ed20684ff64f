package com.syrelio.localize.pro.data;

import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Wraps and justifies a TextView's text by inserting newlines and extra spaces, measured with one
 * shared Paint.
 */
public class TextWrapper {

	/**
	 * Shared by all calls; wrapTextView sets its typeface each time.
	 */
	static final Paint paint = new Paint();

	/**
	 * Using Java string.split(). Look for spaces and place into an array. At
	 * the end add each token to a StringBuilder, starting a new line whenever
	 * the token does not fit in the current one, and return its .toString()
	 * 
	 * Expensive memory-wise, but easy and simple way of doing it.
	 */
	private static String wrapWords(String string, float width, Paint paint) {
		String[] tokens = string.split("\\s");
		StringBuilder buffer = new StringBuilder();
		// There is only one carrier, so the outer loop runs once. The leading newline is removed
		// at the end.
		String carriers[] = { "\n" };
		for (String carrier : carriers) {
			buffer.append(carrier);
			for (int i = 0; i < tokens.length; i++) {

				float distance = paint.measureText(tokens[i]);
				String tempstr = buffer.toString();
				// The last piece is the current line; a break is added when it plus the token
				// exceeds width. For the first token, "\n" splits into an empty array, so the
				// index throws, the exception is swallowed, and no break is added. A token wider
				// than width still goes on one line.
				String temp[] = tempstr.split(carrier);
				try {
					if (distance
							+ paint.measureText(temp[temp.length - 1]) > width) {
						buffer.append(carrier);
					}
				} catch (Exception e) {
				}
				buffer.append(tokens[i] + " ");
			}
		}
		// Drops the leading newline; every line keeps a trailing space.
		return buffer.toString().replaceFirst("\n", "");
	}

	private static String removeLastOccurrence(String string,
			String removableString) {
		if (string.contains(removableString)) {
			int index = string.lastIndexOf(removableString);
			int endIndex = index + removableString.length();
			// The first two branches cut one character, which matches the single-space calls
			// below.
			if (index == 0) {
				string = string.substring(1);
			} else if (index == string.length() - 1) {
				string = string.substring(0, index);
			} else {
				string = string.substring(0, index) + string.substring(endIndex);
			}
		}
		return string;
	}

	/**
	 * Wraps the text of the TextView to the given width and justifies every
	 * wrapped line except the last one of each paragraph.
	 */
	public static void wrapTextView(TextView tv, float width) {
		String string = tv.getText().toString();
		paint.setTypeface(tv.getTypeface());

		String[] tokens = string.split("\n");
		// Leaves a 5-pixel margin so justified lines stay inside the view.
		width -= 5.0F;

		for (int i = 0; i < tokens.length; i++) {

			float length = paint.measureText(tokens[i]);
			// Lines that already fit are left as they are and not justified.
			if (length > width) {

				String token = tokens[i];
				tokens[i] = wrapWords(token, width, paint);

				String[] wrappedLineTokens = tokens[i].split("\n");
				/*
				 * Justify all lines except the last.
				 */
				for (int j = 0; j < wrappedLineTokens.length - 1; j++) {
					// The trailing space is removed first so it does not count toward the width.
					wrappedLineTokens[j] = removeLastOccurrence(
							wrappedLineTokens[j], " ");
					wrappedLineTokens[j] = justifyText(wrappedLineTokens[j],
							width, paint);
				}

				StringBuilder wrappedLineBuilder = new StringBuilder();
				for (int wrLine = 0; wrLine < wrappedLineTokens.length; wrLine++) {
					wrappedLineBuilder
							.append(wrappedLineTokens[wrLine]
									+ (wrLine + 1 < wrappedLineTokens.length ? "\n"
											: ""));
				}

				tokens[i] = wrappedLineBuilder.toString();

			}
		}

		StringBuilder build = new StringBuilder();
		for (String line : tokens) {
			// Every line, including the last, ends with a newline.
			build.append(line + "\n");
		}

		// Left gravity, because the justification is already built into the spaces.
		tv.setGravity(Gravity.LEFT);
		tv.setText(build);
	}

	/*
	 * Performs the justification of one line. A random placeholder that does
	 * not occur in the string is inserted after one space at a time (at most
	 * 100 times) while the line is narrower than the width, which grows by the
	 * placeholder's extra width on each insertion. At the end every
	 * placeholder is turned into a space.
	 */
	private static String justifyLine(String string, float width, Paint paint) {

		// The placeholder is the text of a random float below 5.12, such as "3.14159". It is
		// redrawn until the line does not contain it.
		float randomNumber = (float) (Math.random() * 5.12F);
		while (string.contains(Float.toString(randomNumber))) {
			randomNumber = (float) (Math.random() * 5.12F);
		}

		String prepatternString = Float.toString(randomNumber);
		// The class excludes the placeholder's characters, so each pass widens the next gap not
		// yet widened. Spaces followed by a digit or a dot are never widened.
		String patternString = " ([^" + prepatternString + "])";
		String replacerString = " " + prepatternString + "$1";

		int repeater = 0;
		// Each pass raises the target by the placeholder's width minus one space. For example, a
		// 30 px placeholder and a 4 px space raise it by 26 px, so the test matches the final
		// text's width. The loop is capped at 100 passes.
		while (paint.measureText(string) < width && repeater < 100) {
			string = string.replaceFirst(patternString, replacerString);
			width = paint.measureText(prepatternString) + width
					- paint.measureText(" ");
			repeater++;

		}

		// Each widened gap ends up two spaces wide.
		string = string.replaceAll(prepatternString, " ");
		return string;
	}

	/*
	 * Continuously calls justifyLine on a string up to the length of the
	 * defined width, or until the string no longer changes.
	 */
	private static String justifyText(String string, float width, Paint paint) {
		// One call widens each gap by at most one space, so this repeats until the width is
		// reached or a call changes nothing.
		while (paint.measureText(string) < width) {
			String justified = justifyLine(string, width, paint);
			if (justified.equals(string)) {
				break;
			}
			string = justified;
		}
		return string;
	}
}
