/*
 * Checks TextWrapper.wrapTextView on a sentence given a third of its one-line width. The result
 * must have at least three lines, and every line but the last must fit the width while falling
 * short of it by no more than 5 pixels plus one space. Collapsing whitespace must give back the
 * original words, so wrapping may only add spaces and line breaks.
 */
package com.syrelio.localize.pro.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.widget.TextView;

import com.syrelio.localize.pro.AppTest;

import org.junit.Test;

public class TextWrapperTest extends AppTest {

    @Test
    public void longTextIsWrappedAndJustifiedToTheWidth() {
        TextView view = new TextView(device.app);
        String words = "El cliente le espera en la puerta principal del edificio junto a la parada de autobuses de la plaza";
        view.setText(words);
        Paint paint = new Paint();
        // The Paint uses the view's typeface, so widths are measured the same way for the limit
        // and for the result.
        paint.setTypeface(view.getTypeface());
        float width = paint.measureText(words) / 3;
        TextWrapper.wrapTextView(view, width);
        String[] lines = view.getText().toString().split("\n");
        assertTrue(lines.length >= 3);
        for (int i = 0; i < lines.length - 1; i++) {
            assertTrue(lines[i], paint.measureText(lines[i]) <= width);
            assertTrue(lines[i], paint.measureText(lines[i]) >= width - 5 - paint.measureText(" "));
        }
        assertEquals(words, view.getText().toString().trim().replaceAll("\\s+", " "));
    }
}
