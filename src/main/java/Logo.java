/*
 * Builds the demo: one context, a 480 by 360 canvas whose background image comes from the optional
 * file argument, and a printing procedure for each listed event name. Each procedure prints its
 * name and then its inputs. A scroll bar input is replaced by its orientation, and when there are
 * no inputs the two modifier flags from the context are printed. Two placeholder sprites are
 * layered on the canvas, which sits inside a scroll pane whose bars report their adjustments back
 * to it. The window is then shown, and the canvas asks for focus. Procedures are interned in the
 * same context the canvas is given, so both see the same symbols.
 */
import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

    /**
     * Logo's names, and the program's start: a window with the sprite canvas, whose events run
     * procedures that print the commands they receive.
     */
    class Logo {

        /**
         * Returns the one symbol for the name in this context, making it on first use.
         */
        static Symbol intern(String name, LContext lc) {
            // Hashtable.get returns null for an absent name, and that marks the first use. Later
            // calls with the same name return the same symbol, so assigning fcn again replaces the
            // earlier procedure.
            Symbol sym = (Symbol)lc.oblist.get(name);
            if (sym == null) {
                sym = new Symbol();
                lc.oblist.put(name, sym);
            }
            return sym;
        }

        /**
         * The first argument, when there is one, names the background image file.
         */
        public static void main(String[] args) throws IOException {
            LContext lc = new LContext();
            Image bkg = args.length > 0 ? ImageIO.read(new File(args[0])) : null;
            SpriteCanvas canvas = new SpriteCanvas(480, 360, bkg, lc);
            // Names must match exactly, percent sign included, because intern keys the table by
            // the full string.
            String[] eventNames = {"%mousepressed", "%mousereleased", "%mouseclicked", "%mousemoved",
                "%mousedragged", "keypressed", "keyreleased", "keytyped", "scrollchanged"};
            for (int i = 0; i < eventNames.length; i++) {
                // Each anonymous procedure keeps its own copy, so every handler prints its own
                // name rather than the last one in the loop.
                final String name = eventNames[i];
                intern(name, lc).fcn = new Procedure() {
                    public void call(Object[] inputs, LContext lc) {
                        StringBuffer line = new StringBuffer(name);
                        for (int j = 0; j < inputs.length; j++) {
                            Object input = inputs[j];
                            if (input instanceof JScrollBar) {
                                // A vertical bar at value 40 therefore prints as "scrollchanged
                                // vertical 40", which the start test expects.
                                input = ((JScrollBar)input).getOrientation() == JScrollBar.HORIZONTAL
                                    ? "horizontal" : "vertical";
                            }
                            line.append(" " + input);
                        }
                        // keypressed and keyreleased have no inputs; they read the flags instead.
                        if (inputs.length == 0) {
                            line.append(" shiftdown " + lc.shiftdown + " controldown " + lc.controldown);
                        }
                        System.out.println(line);
                    }
                };
            }
            // The tests show lower layers in front, so red covers blue where they overlap, from x
            // 160 to 220 and y 120 to 170.
            canvas.setLayer(0, new Sprite(placeholder(Color.red), new Rectangle(100, 80, 120, 90)));
            canvas.setLayer(1, new Sprite(placeholder(Color.blue), new Rectangle(160, 120, 120, 90)));

            JScrollPane pane = new JScrollPane(canvas);
            // The canvas listens on both bars, so every adjustment reaches it as a scrollchanged
            // command.
            pane.getHorizontalScrollBar().addAdjustmentListener(canvas);
            pane.getVerticalScrollBar().addAdjustmentListener(canvas);
            JFrame frame = new JFrame("Sprites");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.getContentPane().add(pane);
            frame.pack();
            frame.setVisible(true);
            // AWT delivers key events only to the focused component, so the key procedures need
            // the canvas to hold focus.
            canvas.requestFocusInWindow();
        }

        /**
         * A plain coloured image: there is no sprite art.
         */
        static Image placeholder(Color color) {
            // Sprite.paint stretches this single pixel over the whole rectangle, so the sprite
            // shows as one flat colour.
            BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
            img.setRGB(0, 0, color.getRGB());
            return img;
        }
    }
