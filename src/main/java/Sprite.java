/*
 * Draws its image scaled into rect and hit-tests against the same rect, so moving or resizing a
 * sprite means changing rect.
 */
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;

    /**
     * An image placed on the canvas: rect is its place and size, layer its depth in the list.
     */
    class Sprite {

        Image      img;
        Rectangle  rect;
        int        layer;

        Sprite(Image img, Rectangle rect) {
            this.img = img;
            this.rect = rect;
        }

        void paint(Graphics2D g) {
            g.drawImage(img, rect.x, rect.y, rect.width, rect.height, null);
        }

        boolean contains(int x, int y) {
            return rect.contains(x, y);
        }
    }
