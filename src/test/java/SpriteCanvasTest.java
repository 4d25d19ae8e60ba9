/*
 * Exercises SpriteCanvas in a real window: background and sprite painting into its offscreen
 * buffer, dirty-rectangle bookkeeping, layer order, hit tests, resizing, cursors, and how mouse,
 * key and scroll events become calls to procedures in the test's context. record installs a
 * procedure that appends one line per call, holding the name, the inputs and both flags, and keeps
 * the last inputs. show builds and displays a 100 by 80 canvas that shares the context. Pixels are
 * read with alpha masked off, and every frame is disposed after each test.
 */
import static org.junit.Assert.*;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

    /**
     * The canvas's jobs, each through a canvas shown in a window (run under Xvfb).
     */
    public class SpriteCanvasTest {

        /**
         * BLUE_SKY is the colour a canvas without a background image shows in these tests.
         */
        static final int BLUE_SKY = 0xC8DAFF, RED = 0xFF0000, BLUE = 0x0000FF;

        LContext   lc = new LContext();
        /**
         * A synchronized Vector, because scroll calls are appended on the event thread while the
         * test thread reads it.
         */
        Vector     calls = new Vector();
        Object[]   lastInputs;

        /** Defines a procedure for the name that records its inputs and the flags it reads. */
        void record(final String name) {
            Logo.intern(name, lc).fcn = new Procedure() {
                public void call(Object[] inputs, LContext lc) {
                    lastInputs = inputs;
                    // A line reads, for example, "keytyped [65, 1] false true": name, inputs,
                    // shift flag, control flag.
                    calls.add(name + " " + Arrays.asList(inputs) + " " + lc.shiftdown + " " + lc.controldown);
                }
            };
        }

        SpriteCanvas show(BufferedImage bkg) {
            SpriteCanvas canvas = new SpriteCanvas(100, 80, bkg, lc);
            JFrame frame = new JFrame();
            frame.getContentPane().add(canvas);
            frame.pack();
            frame.setVisible(true);
            return canvas;
        }

        /**
         * Used both as 1 by 1 sprite art, which paint stretches, and as a full-size background.
         */
        static BufferedImage plain(int rgb, int w, int h) {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, rgb);
            return img;
        }

        static int pixel(BufferedImage img, int x, int y) {
            // getRGB returns ARGB, so the mask drops alpha before comparing with the 24-bit
            // constants.
            return img.getRGB(x, y) & 0xFFFFFF;
        }

        static void flushEventThread() throws Exception {
            // An empty task returns only after everything queued before it on the event thread has
            // run.
            SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
        }

        @After
        public void closeWindows() {
            // This includes the frame Logo.main opens, so the start test leaves no window behind
            // either.
            Frame[] frames = Frame.getFrames();
            for (int i = 0; i < frames.length; i++) frames[i].dispose();
        }

        @Test
        public void showPaintsTheBackgroundColourOrImage() {
            // 99,79 is the bottom-right pixel of the 100 by 80 canvas, so the whole buffer is
            // painted, first with the sky and then with the given image.
            assertEquals(BLUE_SKY, pixel(show(null).offscreen, 99, 79));
            assertEquals(0x336699, pixel(show(plain(0x336699, 100, 80)).offscreen, 99, 79));
        }

        @Test
        public void redrawPaintsSpritesFrontFirstInsideTheDirtyArea() {
            SpriteCanvas canvas = show(null);
            Sprite red = new Sprite(plain(RED, 1, 1), new Rectangle(10, 10, 20, 20));
            Sprite blue = new Sprite(plain(BLUE, 1, 1), new Rectangle(20, 20, 20, 20));
            canvas.sprites.add(red);
            canvas.sprites.add(blue);
            // Red covers 10 to 30 and blue covers 20 to 40. At 25,25 both overlap and red, first
            // in the list, wins, so index 0 is the front. 45,45 is in neither sprite, so the sky
            // shows.
            canvas.inval(new Rectangle(0, 0, 50, 50));
            canvas.redraw();
            assertEquals(RED, pixel(canvas.offscreen, 25, 25));
            assertEquals(BLUE, pixel(canvas.offscreen, 35, 35));
            assertEquals(BLUE_SKY, pixel(canvas.offscreen, 45, 45));

            // The empty area is replaced, not unioned with 0,0; a later one grows it.
            canvas.inval(new Rectangle(60, 60, 5, 5));
            assertEquals(new Rectangle(60, 60, 5, 5), canvas.invalrect);
            canvas.inval(new Rectangle(70, 50, 5, 5));
            // The union of 60,60,5,5 and 70,50,5,5 spans x 60 to 75 and y 50 to 65, which gives
            // 60,50,15,15.
            assertEquals(new Rectangle(60, 50, 15, 15), canvas.invalrect);
            canvas.redraw();
            // Blue moves to 60,50, but only 0,0,10,10 is redrawn, so 65,55 keeps the sky. This
            // shows that only the dirty area is repainted.
            blue.rect.setLocation(60, 50);
            canvas.inval(new Rectangle(0, 0, 10, 10));
            canvas.redraw();
            assertEquals(BLUE_SKY, pixel(canvas.offscreen, 65, 55));
            canvas.inval(blue.rect);
            canvas.redraw();
            assertEquals(BLUE, pixel(canvas.offscreen, 65, 55));
            // The dirty area is empty after redraw, which is why the next inval replaces it.
            assertTrue(canvas.invalrect.isEmpty());
        }

        @Test
        public void setLayerKeepsTheListByLayerNewestFirst() {
            SpriteCanvas canvas = show(null);
            // The images are null, since only the list order is checked.
            Sprite a = new Sprite(null, new Rectangle()), b = new Sprite(null, new Rectangle());
            canvas.setLayer(0, a);
            canvas.setLayer(1, b);
            assertEquals(Arrays.asList(new Sprite[] {a, b}), canvas.sprites);
            // Moving a onto b's layer puts a first as the newest there, and the list still holds a
            // only once.
            canvas.setLayer(1, a);
            assertEquals(Arrays.asList(new Sprite[] {a, b}), canvas.sprites);
        }

        @Test
        public void findSpriteReturnsTheFrontMostOrNull() {
            SpriteCanvas canvas = show(null);
            Sprite back = new Sprite(null, new Rectangle(0, 0, 30, 30));
            Sprite front = new Sprite(null, new Rectangle(20, 20, 30, 30));
            canvas.setLayer(0, back);
            // Both sprites are on layer 0. front was added later, so it comes first and wins at
            // 25,25, which lies inside both. 5,5 lies only in back, and 90,5 lies in neither.
            canvas.setLayer(0, front);
            assertSame(front, canvas.findSprite(25, 25));
            assertSame(back, canvas.findSprite(5, 5));
            assertNull(canvas.findSprite(90, 5));
        }

        @Test
        public void wresizeRebuildsBothBuffersOnlyForANewSize() {
            SpriteCanvas canvas = show(null);
            BufferedImage offscreen = canvas.offscreen, bg = canvas.bg;
            // At the canvas's own size both buffers stay the same objects. At 150 by 60 both are
            // replaced, and the sky reaches 149,59.
            canvas.wresize(100, 80);
            assertSame(offscreen, canvas.offscreen);
            assertSame(bg, canvas.bg);
            canvas.wresize(150, 60);
            assertEquals(150, canvas.offscreen.getWidth());
            assertEquals(60, canvas.bg.getHeight());
            assertEquals(BLUE_SKY, pixel(canvas.offscreen, 149, 59));
        }

        @Test
        public void cursorNumbersPickTheirCursorsElseDefault() {
            SpriteCanvas canvas = show(null);
            // Numbers 0 to 5 follow this order, and 6, past the known ones, falls back to the
            // default cursor.
            int[] types = {Cursor.DEFAULT_CURSOR, Cursor.HAND_CURSOR, Cursor.TEXT_CURSOR,
                Cursor.MOVE_CURSOR, Cursor.CROSSHAIR_CURSOR, Cursor.WAIT_CURSOR, Cursor.DEFAULT_CURSOR};
            for (int n = 0; n < types.length; n++) {
                canvas.setCursorNumber(n);
                assertEquals(types[n], canvas.getCursor().getType());
            }
        }

        @Test
        public void mouseEventsRunAtOnceAndUnknownNamesDoNothing() {
            SpriteCanvas canvas = show(null);
            record("%mouseclicked");
            // dispatchEvent delivers the event synchronously, so the call is recorded before it
            // returns, with the coordinates as inputs.
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 20, 1, false));
            // %mousemoved has no procedure in this test, so nothing runs and nothing is recorded.
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, 30, 40, 0, false));
            assertEquals(Arrays.asList(new String[] {"%mouseclicked [10, 20] false false"}), calls);
        }

        @Test
        public void keyEventsSetTheFlagsBeforeTheyRun() {
            SpriteCanvas canvas = show(null);
            record("keypressed");
            record("keytyped");
            KeyboardFocusManager focus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            // redispatchEvent hands the event straight to the canvas, whether or not it holds
            // focus.
            focus.redispatchEvent(canvas, new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0,
                InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_A, 'A'));
            // A meta press sets the control flag, giving "false true".
            focus.redispatchEvent(canvas, new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0,
                InputEvent.META_DOWN_MASK, KeyEvent.VK_B, 'b'));
            // Typing leaves the flags as the last press set them: "false true" even with shift
            // down. 65 is the code of 'A'.
            focus.redispatchEvent(canvas, new KeyEvent(canvas, KeyEvent.KEY_TYPED, 0,
                InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_UNDEFINED, 'A'));
            assertEquals(Arrays.asList(new String[] {"keypressed [] true false",
                "keypressed [] false true", "keytyped [65, 1] false true"}), calls);
        }

        @Test
        public void scrollChangesAreQueuedOnTheEventThread() throws Exception {
            final SpriteCanvas canvas = show(null);
            final JScrollBar bar = new JScrollBar();
            record("scrollchanged");
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    bar.addAdjustmentListener(canvas);
                    // setValue fires the listener at once on this thread, yet calls stays empty,
                    // so the canvas only queues the command.
                    bar.setValue(30);
                    assertTrue(calls.isEmpty());
                }
            });
            // The queued command runs after the earlier task, with the bar itself and the new
            // value as inputs.
            flushEventThread();
            assertEquals(1, calls.size());
            assertSame(bar, lastInputs[0]);
            assertEquals(new Integer(30), lastInputs[1]);
        }

        @Test
        public void theStartJoinsCanvasScrollbarsAndProcedures() throws Exception {
            PrintStream out = System.out;
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            // Auto-flush sends each println straight to the buffer, and the finally block restores
            // the real stream.
            System.setOut(new PrintStream(printed, true));
            try {
                Logo.main(new String[0]);
                // The last frame in getFrames is taken as the one main just opened.
                final JFrame frame = (JFrame)Frame.getFrames()[Frame.getFrames().length - 1];
                final JScrollPane pane = (JScrollPane)frame.getContentPane().getComponent(0);
                SpriteCanvas canvas = (SpriteCanvas)pane.getViewport().getView();
                // Focus arrives asynchronously, so the test polls up to 50 times at 100 ms, about
                // five seconds.
                for (int i = 0; i < 50 && !canvas.isFocusOwner(); i++) Thread.sleep(100);
                assertTrue(canvas.isFocusOwner());
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        // Shrinking the window gives the vertical bar room to move to 40.
                        frame.setSize(200, 150);
                        frame.validate();
                        pane.getVerticalScrollBar().setValue(40);
                    }
                });
                flushEventThread();
                canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 20, 1, false));
                // The scroll line comes first because the flush ran the queued command before the
                // click. Neither line gets the flag suffix, because both commands had inputs.
                assertTrue(printed.toString().endsWith("scrollchanged vertical 40\n%mouseclicked 10 20\n"));
            } finally {
                System.setOut(out);
            }
        }
    }
