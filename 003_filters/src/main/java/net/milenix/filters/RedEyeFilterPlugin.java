package net.milenix.filters;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import net.milenix.filterManager.FilterProperties;
import net.milenix.filterManager.Reorientable;
import net.milenix.filterManager.Reorientation;

import se.dradedex.milenix.Icons;
import se.dradedex.milenix.Msg;
import se.dradedex.util.GraphicsUtilities;

/**
 * The main class (with GUI) for the red eye filter.
 * 
 */
public class RedEyeFilterPlugin extends MultipleResizableCirclePanel implements Reorientable {
    private static final long serialVersionUID = 2930029844322497620L;

    /** The GUI controls in the filter box. */
    protected RedEyeControl redEyeControl;

    /** The red eye circle which have the filter details within. */
    protected RedEyeCircle redEyeCircle;

    /** The filter which renders the image. */
    protected RedEyeFilter redEye;

    /** Creates a new red eye filter main class. */
    public RedEyeFilterPlugin() {
        name = Msg.getString(this, "filters.redEye.name");
        shortName = Msg.getString(this, "filters.redEye.shortName");
        icon = Icons.small("redeye");
        author = "Sam Sample";
        version = "0.1 beta";
        description = Msg.getString(this, "filters.redEye.description");
        category = FilterProperties.FilterCategory.OTHER;
        prescale = false;
        postscale = true;

        // Set up fields unique to this filter
        emptyClickCreatesNewObject = true;
        // Each circle is named from this prefix plus the counter, for example "RedEyeCircle 3".
        namePrefix = "RedEyeCircle ";

        // Creates the filter and controls
        redEye = new RedEyeFilter();
        redEyeControl = new RedEyeControl(this);

        // Assigning the controls to their parents
        multipleResizableCircleControl = redEyeControl;
        multipleResizableObjectControl = redEyeControl;
        resizableObjectControl = redEyeControl;
    }

    @Override
    public void init() {

        // Creates the red eye circle
        redEyeCircle = new RedEyeCircle();
        redEyeCircle.setName(namePrefix + counter++);
        redEyeCircle.setParentPanel(this);

        // Adds a selection (circle) to the vector with objects
        objectVector.clear();
        objectVector.add(redEyeCircle);

        // Assigns current circle
        resizableCircle = redEyeCircle;
        resizableObject = redEyeCircle;
        hoveredOverObject = redEyeCircle;

        // Adjust GUI to currently selected circle
        redEyeControl.adjustResizableObject(resizableObject);
    }

    @Override
    public JPanel getControls() {
        return redEyeControl;
    }

    @Override
    public void addObject() {

        // Changes the state of the previous circle
        resizableObject.setState(ResizableObject.INACTIVE);

        // Creates a new circle for the current photo size
        redEyeCircle = new RedEyeCircle(width, height);
        redEyeCircle.setParentPanel(this);

        // Adds a selection to the vector with objects
        objectVector.add(0, redEyeCircle);

        // Sets the name of the circle
        redEyeCircle.setName(namePrefix + counter);

        // Assigns current circle
        resizableCircle = redEyeCircle;
        resizableObject = resizableCircle;
        hoveredOverObject = redEyeCircle;

        // The counter is advanced only after naming, so the next added circle gets a different
        // suffix.
        counter++;

        // Adjust GUI to currently selected circle
        redEyeControl.adjustResizableObject(resizableObject);
        // Checks buttons
        redEyeControl.checkButtons();
    }

    @Override
    public boolean removeObject() {
        // The list is never left empty. With one circle left, a fresh circle is added and made
        // current before the old one is removed, so the size stays at one.
        if (objectVector.size() > 1) {
            super.removeObject();
        } else {
            // Keeps the current object until one more have been added
            ResizableObject previous = resizableObject;
            addObject();
            objectVector.remove(previous);
        }

        // Checks buttons
        redEyeControl.checkButtons();

        // Adjust GUI to currently selected circle
        redEyeControl.adjustResizableObject(resizableObject);

        // Re-renders the preview image
        renderPreview();

        // This always reports success, because a circle always remains.
        return true;
    }

    @Override
    public boolean removeObject(int index) {
        boolean removed = super.removeObject(index);
        renderPreview();
        return removed;
    }

    @Override
    public boolean removeObject(String name) {
        boolean removed = super.removeObject(name);
        renderPreview();
        return removed;
    }

    @Override
    public BufferedImage renderImage(BufferedImage bi) {
        // Creating a buffered image
        BufferedImage out = GraphicsUtilities.createEmptyImage(bi);
        // out starts as a copy of bi's pixels, and the circles are applied to that copy.
        out.setData(bi.getData());
        // Making sure redEye isn't null
        if (redEye == null) {
            redEye = new RedEyeFilter();
        }

        // Renders the image
        for (int i = 0; i < objectVector.size(); i++) {
            out = renderObject(objectVector.get(i), out);
        }
        return (out);
    }

    /**
     * Applies an object onto an image. The income and outcome image is the same in size.
     * 
     * @param object
     *            the object to apply
     * @param bi
     *            the original picture
     * @return a picture with the same size, but with a filter applied to the specified area
     */
    @Override
    protected BufferedImage renderObject(ResizableObject object, BufferedImage bi) {
        // Filter only if it's not it's initial stage
        if (!object.isInitial()) {
            // Sets the settings from the red eye object
            width = bi.getWidth();
            height = bi.getHeight();
            // Circle values are fractions of the image and are scaled by (size - 1). For example,
            // a radius of 0.05 on a 1001 px wide image gives 50 px. The width and height fields
            // now hold the rendered size, which addObject later uses for new circles.
            redEye.setRadius((int) (((RedEyeCircle) object).getRadius() * (width - 1)));
            redEye.setX((int) (((RedEyeCircle) object).getX1() * (width - 1)));
            redEye.setY((int) (((RedEyeCircle) object).getY1() * (height - 1)));
            // The gap in pixels is maxGap times the radius in pixels. For example, 0.1 × 0.05 ×
            // 1000 gives 5.
            redEye.setMaxGap((int) (((RedEyeCircle) object).getMaxGap() * ((RedEyeCircle) object).getRadius() * (width - 1)));
            redEye.setValue1(((RedEyeCircle) object).getValue1());
            redEye.setValue2(((RedEyeCircle) object).getValue2());

            // Filters the image
            bi = redEye.filter(bi);
        }
        return (bi);
    }

    @Override
    public void dispose() {
        super.dispose();
        redEye = null;
        redEyeCircle = null;
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        super.mouseReleased(event);
        // The filter is applied only once the current circle has left its initial stage.
        applyFilter = !resizableObject.isInitial();
        redEyeControl.checkButtons();

        // Re-renders the preview image
        renderPreview();
    }

    @Override
    public void keyPressed(KeyEvent event) {
        super.keyPressed(event);

        // Re-renders the preview image
        renderPreview();
    }

    /**
     * These accessors cast the current object to RedEyeCircle, which holds for every object this
     * class adds.
     */
    public double getValue1() {
        return ((RedEyeCircle) resizableObject).getValue1();
    }

    public void adjustValue1(double value1) {
        ((RedEyeCircle) resizableObject).setValue1(value1);

        // Re-renders the preview image
        renderPreview();
    }

    public double getValue2() {
        return ((RedEyeCircle) resizableObject).getValue2();
    }

    public void adjustValue2(double value2) {
        ((RedEyeCircle) resizableObject).setValue2(value2);

        // Re-renders the preview image
        renderPreview();
    }

    public double getValueFactor() {
        return ((RedEyeCircle) resizableObject).getValueFactor();
    }

    /**
     * This does not re-render the preview, so the new factor shows on the next render.
     */
    public void adjustValueFactor(double valueFactor) {
        ((RedEyeCircle) resizableObject).setValueFactor(valueFactor);
    }

    public double getMaxGap() {
        return ((RedEyeCircle) resizableObject).getMaxGap();
    }

    public void adjustMaxGap(double maxGap) {
        ((RedEyeCircle) resizableObject).setMaxGap(maxGap);

        // Re-renders the preview image
        renderPreview();
    }

    /** Getter for variable redEyeCircle. */
    public RedEyeCircle getRedEyeCircle() {
        return redEyeCircle;
    }

    /** Setter for redEyeCircle. */
    public void setRedEyeCircle(RedEyeCircle redEyeCircle) {
        this.redEyeCircle = redEyeCircle;
    }

    /** Getter for redEye. */
    public RedEyeFilter getRedEye() {
        return redEye;
    }

    /** Setter for redEye. */
    public void setRedEye(RedEyeFilter redEye) {
        this.redEye = redEye;
    }

    @Override
    public void reorient(AffineTransform t, Dimension before) {
        // When the transform swaps width and height, radii stored as fractions of the width are
        // rescaled by oldWidth / oldHeight so their pixel size is kept. For example, 1200x800
        // gives k = 1.5, and radius 0.1 (120 px) becomes 0.15 of 800 (120 px). A null size or zero
        // height leaves k at 1.
        double k = Reorientation.swapsSides(t) && before != null && before.height > 0 ? (double) before.width / before.height : 1.0d;
        for (ResizableObject o : objectVector) {
            // Only circles are reoriented; other objects are left as they are.
            if (o instanceof ResizableCircle) {
                ResizableCircle c = (ResizableCircle) o;
                // Centres are in fractional photo coordinates, so t maps them within the unit
                // square.
                Point2D p = t.transform(new Point2D.Double(c.getX1(), c.getY1()), null);
                c.setX1(p.getX());
                c.setY1(p.getY());
                c.setRadius(c.getRadius() * k);
                c.setRadius2(c.getRadius2() * k);
                c.setRadiusOut(c.getRadiusOut() * k);
                c.setRadius2Out(c.getRadius2Out() * k);
            }
        }
    }

}
