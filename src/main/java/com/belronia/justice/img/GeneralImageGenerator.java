/*
 * Builds a raster picture in two phases: the add methods only record each item in a list for its
 * kind and return the same generator for chaining, and render later paints everything onto a new
 * BufferedImage of the current width, height and type. Rendering walks the lists in a fixed layer
 * order (circles, images, triangles, plus signs, lines, wind barbs, text, squares, then single
 * pixels), so items of one kind appear in the order added, but across kinds the layer order
 * decides what ends up on top. An optional AffineTransform maps each item's anchor point to pixel
 * coordinates through transformPoint, while sizes, radii and images keep their pixel dimensions.
 * Recorded items are never cleared, so repeated render calls redraw the same content into fresh
 * images.
 */
package com.belronia.justice.img;

import com.google.common.collect.Lists;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

public class GeneralImageGenerator implements ImageGenerator {
    /**
     * Width and height are read only when render runs, so setWidth and setHeight change the size
     * of the next image without touching recorded items.
     */
    private int width;
    private int height;
    private final int type;
    /**
     * One list per item kind, each drawn by render as a whole layer in insertion order.
     */
    private final List<Circle> circles;
    private final List<Line> lines;
    private final List<WindBarb> windBarbs;
    private final List<Image> images;
    private final List<Triangle> triangles;
    private final List<ColorPoint> colorPoints;
    private final List<PlusSign> plusSigns;
    private final List<Text> text;
    private final List<Square> squares;

    public GeneralImageGenerator(int width, int height) {
        // Defaults to TYPE_INT_ARGB, whose new pixels are fully transparent, so any area left
        // undrawn stays see-through.
        this(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public GeneralImageGenerator(int width, int height, int type) {
        this.width = width;
        this.height = height;
        this.type = type;
        this.circles = Lists.newArrayList();
        this.lines = Lists.newArrayList();
        this.windBarbs = Lists.newArrayList();
        this.images = Lists.newArrayList();
        this.triangles = Lists.newArrayList();
        this.colorPoints = Lists.newArrayList();
        this.plusSigns = Lists.newArrayList();
        this.text = Lists.newArrayList();
        this.squares = Lists.newArrayList();
    }

    /**
     * Like every add method, this only records the item; nothing is drawn until render, and
     * returning this lets calls be chained.
     */
    @Override
    public ImageGenerator addCircle(double x, double y, Color color, int radius,
                                    int borderThickness) {
        circles.add(new Circle(x, y, color, radius, borderThickness));
        return this;
    }

    @Override
    public ImageGenerator addLine(Iterable<Point2D.Double> points, Color color) {
        lines.add(new Line(points, color));
        return this;
    }

    @Override
    public ImageGenerator addWindBarb(double x, double y, BufferedImage barbImage,
                                      double direction) {
        windBarbs.add(new WindBarb(x, y, barbImage, direction));
        return this;
    }

    @Override
    public ImageGenerator addTriangle(double x, double y, int size, Color color, boolean filled) {
        // Shorthand that makes the triangle point up.
        return addTriangle(x, y, size, color, filled, true);
    }

    @Override
    public ImageGenerator addTriangle(double x, double y, int size, Color color, boolean filled, boolean pointNorth) {
        triangles.add(new Triangle(x, y, size, color, filled, pointNorth));
        return this;
    }

    @Override
    public ImageGenerator addImage(double x, double y, BufferedImage img) {
        images.add(new Image(img, x, y));
        return this;
    }

    /**
     * Although the coordinates are ints, they still go through the render transform and are
     * floored afterwards.
     */
    @Override
    public ImageGenerator addColoredPixel(int x, int y, Color color) {
        colorPoints.add(new ColorPoint(x, y, color));
        return this;
    }

    @Override
    public ImageGenerator addPlusSign(double x, double y, int size, Color color) {
        plusSigns.add(new PlusSign(x, y, color, size));
        return this;
    }

    @Override
    public ImageGenerator addText(double x, double y, Color color, Font font, String value) {
        text.add(new Text(x, y, color, font, value));
        return this;
    }

    private void drawCircle(Graphics2D g, Circle c, AffineTransform tx) {
        Point2D point = transformPoint(c.x, c.y, tx);
        // radius serves as the full width of the disc, so half of it moves the box's top-left
        // corner to centre the disc on the point; the division is on ints, so 10 gives 5.
        double halfRadius = c.radius / 2;
        Point2D radiusOffsetPoint = new Point2D.Double(point.getX() - halfRadius, point.getY() - halfRadius);

        g.setColor(Color.BLACK); // draw black ring of borderThickness around the circle
        // Example: centre (50,50), radius 10, border 2 gives a black disc at (43,43) of size 14,
        // then the coloured disc at (45,45) of size 10 covers its middle and leaves a 2-pixel
        // black ring.
        Ellipse2D.Double blackCircle = new Ellipse2D.Double(radiusOffsetPoint.getX() - c.borderThickness, radiusOffsetPoint.getY() - c.borderThickness,
                c.radius + 2 * c.borderThickness, c.radius + 2 * c.borderThickness);
        g.draw(blackCircle);
        g.fill(blackCircle);

        g.setColor(c.color); // draw circle
        Ellipse2D.Double circle = new Ellipse2D.Double(radiusOffsetPoint.getX(), radiusOffsetPoint.getY(), c.radius,
                c.radius);
        g.draw(circle);
        g.fill(circle);
    }

    private void drawImage(Graphics2D g, Image i, AffineTransform tx) {
        Point2D point = transformPoint(i.x, i.y, tx);
        // The image's top-left corner, not its centre, goes at the floored transformed point;
        // flooring turns -0.5 into -1 rather than 0.
        g.drawImage(i.img, (int) Math.floor(point.getX()), (int) Math.floor(point.getY()), null);
    }

    /**
     * Builds an equilateral triangle of side size centred on its centroid: the apex lies size/√3
     * from the centre and the base size/(2√3) on the opposite side.
     */
    private void drawTriangle(Graphics2D g, Triangle t, AffineTransform tx) {
        GeneralPath path = new GeneralPath();

        Point2D tp = transformPoint(t.x, t.y, tx);

        // Screen y grows downward, so subtracting from y puts the apex above the centre; size 6 at
        // (0,0) gives apex (0,-3.46) and base corners (±3, 1.73).
        if (t.pointNorth) {
            Point2D.Double pointA = new Point2D.Double(tp.getX(), tp.getY() - (t.size / Math.sqrt(3))),
                    pointB = new Point2D.Double(tp.getX() + (t.size / 2), tp.getY() + (t.size / (2 * Math.sqrt(3)))),
                    pointC = new Point2D.Double(tp.getX() - (t.size / 2), tp.getY() + (t.size / (2 * Math.sqrt(3))));

            path.moveTo(pointB.x, pointB.y);
            path.lineTo(pointC.x, pointC.y);
            path.lineTo(pointA.x, pointA.y);
            path.closePath();
        } else {
            // Mirror of the upward case, with the apex below the centre and the base above it.
            Point2D.Double pointA = new Point2D.Double(tp.getX(), tp.getY() + (t.size / Math.sqrt(3))),
                    pointB = new Point2D.Double(tp.getX() - (t.size / 2), tp.getY() - (t.size / (2 * Math.sqrt(3)))),
                    pointC = new Point2D.Double(tp.getX() + (t.size / 2), tp.getY() - (t.size / (2 * Math.sqrt(3))));

            path.moveTo(pointB.x, pointB.y);
            path.lineTo(pointC.x, pointC.y);
            path.lineTo(pointA.x, pointA.y);
            path.closePath();
        }

        // The outline is stroked in every case; filling is added only when filled is set.
        g.setPaint(t.color);
        g.draw(path);

        if (t.filled) {
            g.fill(path);
        }
    }

    private void drawColoredPixel(BufferedImage img, ColorPoint cp, AffineTransform tx) {
        Point2D point = transformPoint(cp.x, cp.y, tx);
        // Writes straight into the image raster instead of through Graphics2D, so the pixel gets
        // no antialiasing or blending and replaces whatever colour was there.
        img.setRGB((int) Math.floor(point.getX()), (int) Math.floor(point.getY()), cp.color.getRGB());
    }

    /**
     * With a null transform the same point object is returned; otherwise a new transformed point
     * is made.
     */
    private Point2D transformPoint(Point2D point, AffineTransform tx) {
        if (tx != null) {
            return tx.transform(point, null);
        } else {
            return point;
        }
    }

    /**
     * With a null transform the coordinates are used as pixels unchanged.
     */
    private Point2D transformPoint(double x, double y, AffineTransform tx) {
        Point2D origPoint = new Point2D.Double(x, y);
        if (tx != null) {
            return tx.transform(origPoint, null);
        } else {
            return origPoint;
        }
    }

    private void drawPlusSign(Graphics2D g, PlusSign p, AffineTransform tx) {
        Point2D center = transformPoint(p.x, p.y, tx);
        // Each of the four arms runs halfSize from the centre, with size halved as an int, so size
        // 8 gives arms of 4 and a cross 8 pixels across, stroked only.
        double halfSize = p.size / 2;
        GeneralPath path = new GeneralPath();

        // horizontal
        path.moveTo(center.getX(), center.getY());
        path.lineTo(center.getX() + halfSize, center.getY());

        path.moveTo(center.getX(), center.getY());
        path.lineTo(center.getX() - halfSize, center.getY());

        // vertical
        path.moveTo(center.getX(), center.getY());
        path.lineTo(center.getX(), center.getY() + halfSize);

        path.moveTo(center.getX(), center.getY());
        path.lineTo(center.getX(), center.getY() - halfSize);

        g.setPaint(p.color);
        g.draw(path);
    }

    /**
     * Joins the points in iteration order into one open polyline: the first point starts the path
     * and each later one extends it. The Iterable is read only now, at render time; an empty one
     * draws nothing and a single point only moves the pen, leaving nothing visible.
     */
    private void drawLine(Graphics2D g, Line l, AffineTransform tx) {
        GeneralPath path = new GeneralPath();

        boolean first = true;
        for (Point2D.Double currentPoint : l.points) {
            Point2D point = transformPoint(currentPoint, tx);

            if (first) {
                path.moveTo(point.getX(), point.getY());
                first = false;
            } else {
                path.lineTo(point.getX(), point.getY());
            }

            g.setPaint(l.color);
            g.draw(path);
        }
    }

    /**
     * The point is the left end of the text baseline, as drawString uses it, so most glyph parts
     * lie above y.
     */
    private void drawText(Graphics2D g, Text t, AffineTransform tx) {
        Point2D point = transformPoint(t.x, t.y, tx);
        g.setColor(t.color);
        g.setFont(t.font);
        g.getFontMetrics();
        g.drawString(t.value, (float) point.getX(), (float) point.getY());
    }

    /**
     * Centres an axis-aligned square of side size on the point; size 4 at (10,10) gives the box
     * from (8,8) to (12,12).
     */
    private void drawSquare(Graphics2D g, Square s, AffineTransform tx) {
        Point2D point = transformPoint(s.x, s.y, tx);
        double halfSize = s.size / 2;
        Rectangle2D.Double rect = new Rectangle2D.Double(point.getX() - halfSize, point.getY() - halfSize, s.size, s.size);
        g.setColor(s.color);

        // Filling comes before the outline, so the stroke lands on top of the fill.
        if (s.filled) {
            g.fill(rect);
        }
        g.draw(rect);
    }

    /**
     * A new rotated copy of the barb image is made for every barb on each render.
     */
    private void drawWindBarb(Graphics2D g, WindBarb wb, AffineTransform tx) {
        Point2D point = transformPoint(wb.x, wb.y, tx);
        // The offsets are half the barb image's width and height, so the barb is centred on the point.
        g.drawImage(
                rotate(wb.barbImage, wb.direction),
                ((int) Math.floor(point.getX())) - wb.barbImage.getWidth() / 2,
                ((int) Math.floor(point.getY())) - wb.barbImage.getHeight() / 2,
                null
        );
    }

    /**
     * Draws img into a blank image of the same size and type with the graphics rotated by angle
     * degrees about the image centre; in screen coordinates positive angles turn clockwise.
     * Corners that rotate outside the w×h box fall outside the new image and are cut off.
     */
    private BufferedImage rotate(BufferedImage img, double angle) {
        int w = img.getWidth();
        int h = img.getHeight();

        BufferedImage dimg = new BufferedImage(w, h, img.getType());
        Graphics2D g = dimg.createGraphics();
        g.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON
        );
        g.rotate(Math.toRadians(angle), w / 2, h / 2);
        g.drawImage(img, null, 0, 0);
        g.dispose();
        return dimg;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public BufferedImage render() {
        // A null transform means every anchor point is used as pixel coordinates as given.
        return this.render(null);
    }

    @Override
    public BufferedImage render(AffineTransform tx) {
        // A fresh image on each call, sized from the current width and height.
        BufferedImage img = new BufferedImage(width, height, type);

        Graphics2D graphics = (Graphics2D) img.getGraphics();
        // Antialiasing covers all Graphics2D drawing below, but not the raster writes of coloured
        // pixels at the end.
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // Each later loop paints over the earlier ones, which fixes the layer order.
        for (Circle c : circles)
            drawCircle(graphics, c, tx);

        graphics.setPaint(Color.BLACK);
        for (Image i : images)
            drawImage(graphics, i, tx);

        for (Triangle t : triangles)
            drawTriangle(graphics, t, tx);

        graphics.setPaint(Color.BLACK);
        for (PlusSign p : plusSigns)
            drawPlusSign(graphics, p, tx);

        graphics.setPaint(Color.BLACK);
        for (Line l : lines)
            drawLine(graphics, l, tx);

        graphics.setPaint(Color.BLACK);
        for (WindBarb wb : windBarbs)
            drawWindBarb(graphics, wb, tx);

        graphics.setPaint(Color.BLACK);
        for (Text t : text)
            drawText(graphics, t, tx);

        graphics.setPaint(Color.BLACK);
        for (Square s : squares)
            drawSquare(graphics, s, tx);

        graphics.setPaint(Color.BLACK);

        // Pixels come last and write the raster directly, so they sit above every other layer.
        for (ColorPoint c : colorPoints)
            drawColoredPixel(img, c, tx);

        // Releases the graphics context; the image itself stays usable and is handed to the
        // caller.
        graphics.dispose();
        return img;
    }

    @Override
    public ImageGenerator addSquare(double x, double y, int size, Color color, boolean filled) {
        squares.add(new Square(x, y, color, filled, size));
        return this;
    }

    /**
     * Each nested class below is an immutable holder for one queued item, read back only by its
     * matching draw method during render.
     */
    private static class Square {
        final double x;
        final double y;
        final Color color;
        final boolean filled;
        final int size;

        public Square(double x, double y, Color color, boolean filled, int size) {
            this.x = x;
            this.y = y;
            this.color = color;
            this.filled = filled;
            this.size = size;
        }
    }

    private static class Text {
        final double x;
        final double y;
        final Color color;
        final Font font;
        final String value;

        public Text(double x, double y, Color color, Font font, String value) {
            this.x = x;
            this.y = y;
            this.color = color;
            this.font = font;
            this.value = value;
        }
    }

    private static class PlusSign {
        final double x;
        final double y;
        final Color color;
        final int size;

        public PlusSign(double x, double y, Color color, int size) {
            this.x = x;
            this.y = y;
            this.color = color;
            this.size = size;
        }
    }

    private static class ColorPoint {
        final int x;
        final int y;
        final Color color;

        public ColorPoint(int x, int y, Color color) {
            this.x = x;
            this.y = y;
            this.color = color;
        }
    }

    private static class Triangle {
        final double x;
        final double y;
        final Color color;
        final int size;
        final boolean filled;
        final boolean pointNorth;

        public Triangle(double x, double y, int size, Color color, boolean filled, boolean pointNorth) {
            this.x = x;
            this.y = y;
            this.size = size;
            this.color = color;
            this.filled = filled;
            this.pointNorth = pointNorth;
        }

        public Point2D getPoint() {
            return new Point2D.Double(x, y);
        }
    }

    /**
     * Keeps the caller's BufferedImage reference rather than a copy, so changes made to that image
     * before render show up in the output.
     */
    private static class Image {
        final BufferedImage img;
        final double x;
        final double y;

        public Image(BufferedImage img, double x, double y) {
            this.img = img;
            this.x = x;
            this.y = y;
        }
    }

    private static class WindBarb {
        final double x;
        final double y;
        final BufferedImage barbImage;
        /**
         * Rotation in degrees, converted to radians in rotate.
         */
        final double direction;

        public WindBarb(double x, double y, BufferedImage barbImage, double direction) {
            this.x = x;
            this.y = y;
            this.barbImage = barbImage;
            this.direction = direction;
        }
    }

    private static class Line {
        /**
         * Stored as given and iterated only when render runs.
         */
        final Iterable<Point2D.Double> points;
        final Color color;

        public Line(Iterable<Point2D.Double> points, Color color) {
            this.points = points;
            this.color = color;
        }
    }

    private static class Circle {
        final double x;
        final double y;
        final Color color;
        final int radius;
        final int borderThickness;

        private Circle(double x, double y, Color color, int radius, int borderThickness) {
            this.x = x;
            this.y = y;
            this.color = color;
            this.radius = radius;
            this.borderThickness = borderThickness;
        }
    }
}
