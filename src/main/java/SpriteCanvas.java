/*
 * A Swing panel that draws layered sprites over a background through an offscreen buffer and turns
 * mouse, key and scrollbar events into Logo commands run against the shared LContext. Callers mark
 * dirty areas with inval, which grows one pending rectangle, then call redraw, which repaints the
 * background and the sprites touching that area into the offscreen image and asks Swing to repaint
 * it. The sprites vector is kept in ascending layer order by setLayer, and both drawing and
 * hit-testing depend on that order. The buffers are first made in addNotify, so redraw needs the
 * panel to have been added to a displayable hierarchy.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

    class SpriteCanvas extends JPanel
    implements MouseListener, MouseMotionListener, KeyListener, AdjustmentListener {

        int        width, height;
        BufferedImage  offscreen, bg;
        Image      bkg;
        /**
         * Ordered by ascending layer value; index 0 is drawn last, so it appears on top, and it is
         * hit-tested first.
         */
        Vector     sprites = new Vector();
        LContext   lc;
        /**
         * Pending dirty region; empty means nothing is waiting, and redraw resets it after each
         * pass.
         */
        Rectangle  invalrect = new Rectangle();
        
        SpriteCanvas(int width, int height, Image bkg, LContext lc) {
            this.lc = lc;
            this.width = width;
            this.height = height;
            this.bkg = bkg;
            this.setSize(width, height);
        }
        
        public void addNotify() {
	    super.addNotify();
            // createImage yields a usable image only once the component is displayable, which is
            // why the buffers are built here rather than in the constructor.
            offscreen = (BufferedImage)createImage(width, height);
            createBg(width, height, bkg);
            addMouseListener(this);
            addMouseMotionListener(this);
            addKeyListener(this);
            inval(new Rectangle(0,0,width,height));
            redraw();
        }

        public void paintComponent(Graphics g) {
          g.drawImage(offscreen, 0, 0, width, height, this);
        }
        
        public void wresize(int newwidth, int newheight) {
            if (newwidth != width || newheight != height) {
                width = newwidth; height = newheight;
                // Fresh buffers at the new size hold no sprite pixels, so the whole area is
                // invalidated and redrawn below.
                offscreen = (BufferedImage)createImage(width, height);
                createBg(newwidth, newheight, bkg);
                setSize(width, height);
                inval(new Rectangle(0,0,width,height));
                redraw();
            }
        }
        
        void createBg(int width, int height, Image bkg) {
            // The buffer is sized from the fields while the fill uses the parameters; every caller
            // in this class passes the same values for both.
            bg = (BufferedImage)createImage(this.width, this.height);
            Graphics g = bg.getGraphics();
            if (bkg == null) {
                g.setColor(new Color(200,218,255));
                g.fillRect(0, 0, width, height);
            } else {
                g.drawImage(bkg, 0, 0, this);
            }
            g.dispose();
        }
        
        public void redraw() {
          redraw(invalrect);
        }
        
        void redraw(Rectangle invalrect) {
            Graphics2D g = (Graphics2D)offscreen.getGraphics();
            // The clip keeps the background copy and the sprite painting inside the dirty area.
            g.setClip(invalrect.x, invalrect.y, invalrect.width, invalrect.height);
            g.drawImage(bg, 0, 0, this.width, this.height, null);
            // Painting runs from the highest index down, so lower layers land on top; with layers
            // [1, 5], the layer-5 sprite is painted first and the layer-1 sprite covers it.
            for (int i = sprites.size() - 1; i >= 0; i--) {
            	Sprite sprite = (Sprite)sprites.elementAt(i);
            	if (invalrect.intersects(sprite.rect)) sprite.paint(g);
            }
            g.dispose();
            repaint(invalrect);
            // A new empty rectangle lets the next inval start fresh instead of joining an area
            // already drawn.
            this.invalrect = new Rectangle();
        }
        
        void inval(Rectangle invalrect) {
              // An empty pending rectangle is replaced rather than joined, since a union with a
              // zero-size rectangle at (0,0) would stretch the area to the origin;
              // inval(50,50,10,10) then stays 50,50,10,10 instead of 0,0,60,60.
              if (this.invalrect.isEmpty()) this.invalrect = new Rectangle(invalrect);
              else this.invalrect = this.invalrect.union(invalrect);
        }
        
        /**
         * Removes the sprite and reinserts it before the first sprite whose layer is equal or
         * higher, so among equal layers the newest sits first and draws on top; with layers [2, 2,
         * 7], setLayer(2, s) puts s at index 0.
         */
        void setLayer(int layer, Sprite sprite) {
            sprite.layer = layer;
            sprites.remove(sprite);
            int i;
            for (i = 0; i < sprites.size(); i++) {
              Sprite sprite2 = (Sprite)sprites.elementAt(i);
              if (sprite.layer <= sprite2.layer) {
                sprites.add(i, sprite);  // insert before sprite2
                return;
              }
            }
            // No sprite has an equal or higher layer, so the sprite goes at the end and is drawn
            // first, at the bottom.
            sprites.add(sprites.size(), sprite);
        }
        
        /**
         * Scans from index 0, so it returns the topmost drawn sprite at the point, or null when
         * none contains it.
         */
        Sprite findSprite(int x, int y) {
            for (Enumeration e = sprites.elements(); e.hasMoreElements();) {
                Sprite sprite = (Sprite)e.nextElement();
                if (sprite.contains(x, y)) {
                    return sprite;
                }
            }
            return null;
        }
        
        /**
         * Numbers 0 to 5 select AWT cursors, and any other value falls back to the default cursor.
         */
        void setCursorNumber(int cursorNumber) {
            Cursor cursor = null;
            if (cursorNumber == 0) cursor = new Cursor(Cursor.DEFAULT_CURSOR);
            if (cursorNumber == 1) cursor = new Cursor(Cursor.HAND_CURSOR);
            if (cursorNumber == 2) cursor = new Cursor(Cursor.TEXT_CURSOR);
            if (cursorNumber == 3) cursor = new Cursor(Cursor.MOVE_CURSOR);
            if (cursorNumber == 4) cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
            if (cursorNumber == 5) cursor = new Cursor(Cursor.WAIT_CURSOR);
            if (cursor == null) cursor = new Cursor(Cursor.DEFAULT_CURSOR);
            setCursor(cursor);
        }
        
        /**
         * Builds a command of the interned primitive followed by the x and y coordinates and runs
         * it at once on the calling event thread.
         */
        void runMouseEvent(String prim, MouseEvent event) {
            Object [] commands = new Object[3];
            commands[0] = Logo.intern(prim, lc);
            commands[1] = new Integer(event.getX());
            commands[2] = new Integer(event.getY());
            
            new LogoCommandRunner(commands, lc, true).run();
        }

        void runKeyEvent(String prim, KeyEvent event) {
            Object [] commands = new Object[3];
            commands[0] = Logo.intern(prim, lc);
            // The key character is passed as its integer code, and the modifiers as AWT's bit
            // mask.
            commands[1] = new Integer(event.getKeyChar());
            commands[2] = new Integer(event.getModifiers());
                
            new LogoCommandRunner(commands, lc, true).run();
        }


        public void mouseDragged(MouseEvent event) {
            runMouseEvent("%mousedragged", event);
        }
        
        public void mouseMoved(MouseEvent event) {
            runMouseEvent("%mousemoved", event);
        }
        
        public void mouseClicked(MouseEvent event) {
            runMouseEvent("%mouseclicked", event);
        }
        
        /**
         * Entering and leaving the panel are not forwarded to Logo.
         */
        public void mouseExited(MouseEvent event) {
            
        }
        
        public void mouseEntered(MouseEvent event) {
        
        }
        
        public void mousePressed(MouseEvent event) {
            runMouseEvent("%mousepressed", event);
        }
        
        public void mouseReleased(MouseEvent event) {
            runMouseEvent("%mousereleased", event);
        }
        
        public Dimension getPreferredSize() {
            return new Dimension(width, height);
        }

        public Dimension getMinimumSize() {
            return new Dimension(width, height);
        }
          
        public void keyPressed(KeyEvent event) {
           Object [] commands = new Object[1];
           commands[0] = Logo.intern("keypressed", lc);
           // Shift and control state go into the context before the command runs so the handler
           // can read them; Meta counts as control.
           lc.shiftdown = event.isShiftDown();
           lc.controldown = event.isControlDown() || event.isMetaDown();
           new LogoCommandRunner(commands, lc, true).run();
        }
        public void keyReleased(KeyEvent event) {
           Object [] commands = new Object[1];
           commands[0] = Logo.intern("keyreleased", lc);
           lc.shiftdown = event.isShiftDown();
           lc.controldown = event.isControlDown() || event.isMetaDown();
           new LogoCommandRunner(commands, lc, true).run();
        }

        public void keyTyped(KeyEvent event) {
            runKeyEvent("keytyped", event);
        }

        public void adjustmentValueChanged(AdjustmentEvent event) {
           Object [] commands = new Object[3];
           commands[0] = Logo.intern("scrollchanged", lc);
           commands[1] = event.getSource();
           commands[2] = new Integer(event.getValue());
          
           LogoCommandRunner runnable = new LogoCommandRunner(commands, lc, true);
           
           // Unlike the other handlers, this command is queued on the event thread instead of run
           // at once, and it receives the scrollbar object itself.
           SwingUtilities.invokeLater(runnable);
        }
    }
