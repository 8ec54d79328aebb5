/*
 * Contract for composing a picture by queuing shapes, text, images and single pixels through
 * chainable add methods, then producing a BufferedImage with render. Width and height can be
 * changed between renders.
 */
package com.belronia.justice.img;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

public interface ImageGenerator {
    ImageGenerator addCircle(double x, double y, Color color, int radius, int borderThickness);

    ImageGenerator addColoredPixel(int x, int y, Color color);

    ImageGenerator addLine(Iterable<Point2D.Double> points, Color color);

    ImageGenerator addWindBarb(double x, double y, BufferedImage barbImage, double direction);

    ImageGenerator addTriangle(double x, double y, int size, Color color, boolean filled, boolean pointNorth);

    ImageGenerator addTriangle(double x, double y, int size, Color color, boolean filled);

    ImageGenerator addImage(double x, double y, BufferedImage img);

    ImageGenerator addPlusSign(double x, double y, int size, Color color);

    ImageGenerator addSquare(double x, double y, int size, Color color, boolean filled);

    ImageGenerator addText(double x, double y, Color color, Font font, String value);

    /**
     * Draws every queued item into a new image, mapping each anchor point through tx; the
     * no-argument form applies no transform, so coordinates are used as pixels.
     */
    BufferedImage render(AffineTransform tx);

    BufferedImage render();

    void setWidth(int width);

    void setHeight(int height);
}
