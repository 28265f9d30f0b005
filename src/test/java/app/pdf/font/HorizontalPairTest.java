/*
 * Tests that a pair places its second element to the right of its first, using elements that draw
 * only a scaling, so the canvas output shows where each one was drawn. The second element's
 * baseline depends on whether it has a font.
 */
package app.pdf.font;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Image;

import org.junit.Test;

import app.pdf.core.Box;

public class HorizontalPairTest {

    /** A caller's element: its own content is a scaling by its number. */
    static class Element extends LayoutElement {
        int number;
        float width;
        float height;

        /**
         * Fields set here are inherited from LayoutElement; the font size is always 10, which the
         * descent in the test relies on.
         */
        Element(int number, float width, float height, float baseline, float offset, PdfFont font) {
            this.number = number;
            this.width = width;
            this.height = height;
            this.baseline = baseline;
            this.offset = offset;
            this.font = font;
            fontSize = 10;
        }

        public Box measure() {
            return new Box(width, height);
        }

        public Box draw(Canvas cb, Color defaultText, Color background) {
            // The scaling by the element's number makes its draw call recognisable in the content
            // string.
            cb.concatMatrix(number, 0, 0, number, 0, 0);
            return measure();
        }

        public Image toImage(Color defaultText, Color background) {
            return null;
        }
    }

    @Test
    public void laysTheSecondElementRightOfTheFirst() {
        // Descent (metric 2) of -200 per 1000 at size 10 is -2 points.
        PdfFont font = new PdfFont(new float[] {0, 800, -200});
        Element first = new Element(2, 40, 20, 12, 0, null);
        Element second = new Element(3, 30.5f, 10, 0, 2, font);
        HorizontalPair pair = new HorizontalPair(first, second);
        // The measured width is larger than the two widths added together (40 + 30.5 = 70.5).
        assertEquals(78.5f, pair.measure().getWidth(), 0);
        Canvas canvas = new Canvas();
        Box box = pair.draw(canvas, Color.BLACK, Color.WHITE);
        // Each draw is wrapped in q and Q: the first element is not moved, and the second is moved
        // by 48, 8 before its own scaling by 3.
        assertEquals("q\n2 0 0 2 0 0 cm\nQ\nq\n1 0 0 1 48 8 cm\n3 0 0 3 0 0 cm\nQ\n", canvas.getContent());
        assertEquals(16f, second.getBaseline(), 0);
        // The pair's height is that of the taller element, 20.
        assertEquals(20f, box.getHeight(), 0);
        second.font = null;
        pair.draw(new Canvas(), Color.BLACK, Color.WHITE);
        // Without a font the second baseline comes out as 12 instead of 16.
        assertEquals(12f, second.getBaseline(), 0);
    }

    @Test(expected = UnsupportedOperationException.class)
    public void hasNoImage() {
        // A pair cannot be turned into an image and throws instead.
        new HorizontalPair(new Element(1, 1, 1, 0, 0, null), new Element(1, 1, 1, 0, 0, null)).toImage(Color.BLACK, Color.WHITE);
    }
}
