package net.milenix.filters;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Map;

import net.milenix.filterManager.FilterProperties;
import net.milenix.filterManager.Reorientable;
import net.milenix.filterManager.Reorientation;

import se.dradedex.milenix.Icons;
import se.dradedex.milenix.ModifiesSize;
import se.dradedex.milenix.Msg;
import se.dradedex.util.GraphicsUtilities;

/**Rotates an image by a given angle; the result can be cropped, kept at the original size or enlarged.
 */
@Deprecated
public class StraightenFilterPlugin extends BasicFilter implements ModifiesSize,Reorientable {
	
	private static final long serialVersionUID = 3126311644370597656L;

	// Declaration of basic filter values
	protected Color color = new Color(255, 255, 255); // Default color
	protected double angle = 0;
	/**
	 * Rendering and sizing read only angle_out, normalized first by checkAngle. The angle field is
	 * only stored here and negated by reorient.
	 */
	protected double angle_out = 0; 
	protected boolean random = false; //  Default is off
	protected boolean antialias = true;
	protected boolean user_rotating = false;

	protected boolean showGrid = true;

	// helper vars
	protected int orientationWidth;
	/**
	 * Canvas size for the live preview while user_rotating is set. In the cropping branch it also
	 * centres the cut frame.
	 */
	protected int orientationHeight;
	protected int startX;
	protected int startY;
	protected int currentX;
	protected int currentY;

	// definition of padding (cropping, enlarging ect.)
	public static final int RESIZE_CROPPING = 0;
	public static final int RESIZE_KEEP_SIZE = 1;
	public static final int RESIZE_ENLARGE = 2;
	
	protected int resizeOption = RESIZE_CROPPING;

	protected int initalPanelWidth = 400;
	protected int initalPanelHeight = 400;
	
	/**
	 * Fixed at 16 and only exposed through the getters.
	 */
	protected final int guidelinesVertical = 16;
	protected final int guidelinesHorizontal = 16;

	
	
	public StraightenFilterPlugin() {
		name = Msg.getString(this, "filters.straighten.name");
		shortName = Msg.getString(this, "filters.straighten.shortName");
		icon = Icons.small("straighten");
		author = "Example Author";
		version = "1.0";
		description = Msg.getString(this, "filters.straighten.description");
		category = FilterProperties.FilterCategory.BASIC;
		prescale = true;
		postscale = false;
		
	}

	/**This method makes modifications to the bufferedImage provided and returns a new one.
	 */
	@Override
	public BufferedImage renderImage(BufferedImage bi) {
		
		BufferedImage out;

		// The normalized value is written back into the field, so a later getAngle_out returns it.
		angle_out = checkAngle(angle_out);

		// basic values
		int w = bi.getWidth();
		int h = bi.getHeight();

		// straightened image´s width and height
		double segment1Width = Math.abs(h * Math.sin(Math.toRadians(angle_out)));
		double segment2Width = Math.abs(w * Math.cos(Math.toRadians(angle_out)));
		double segment1Height = Math.abs(h * Math.cos(Math.toRadians(angle_out)));
		double segment2Height = Math.abs(w * Math.sin(Math.toRadians(angle_out)));
		int newW = (int) (segment1Width + segment2Width);
		int newH = (int) (segment1Height + segment2Height);
		
		
		
		// switch case is resizeOption
		if(resizeOption == RESIZE_CROPPING) {
			
			// preparation values, smallese side, biggest side, matching a and b for trigonometric calculation
			int smallerSide = 0, largerSide = 0;
			if(w < h) {
				smallerSide = bi.getWidth(); 
				largerSide = bi.getHeight(); 
			}
			else {
				smallerSide = bi.getHeight();
				largerSide = bi.getWidth();
			}

			
			// This mathematic calculates the angles
			// within the triangle and its side lengths
			// -----------------------------------------------------------------------------------------------------------------------------------------
			
			// angle a
			double absAngle_out = Math.abs(angle_out);
			// The integer division makes this 0 for angles below 91 and 1 from 91 to 180. Obtuse
			// angles are then folded to 180 - angle, so 120 degrees is treated as 60.
			double correction = (int)(absAngle_out - 1)/90;
			double angleA = Math.toRadians(absAngle_out - (2 * correction * (absAngle_out - 90)));
			
			// angle b
			double angleB = Math.atan(largerSide / (smallerSide * 1.0));

			// angle g
			double angleC = angleB - angleA;
			
			// side length of segment c
			double diagonal = smallerSide / Math.cos(angleC);
			
			// side length of segment 1 or segment 2
			double tmpRealSegment1Width = 0;
			double tmpRealSegment2Width = 0;

			// Width and height swap trig functions so that the cut follows the image's own
			// orientation.
			if(w < h) {
				tmpRealSegment1Width = diagonal * Math.cos(angleB);
				tmpRealSegment2Width = diagonal * Math.sin(angleB);
			}
			else {
				tmpRealSegment1Width = diagonal * Math.sin(angleB);
				tmpRealSegment2Width = diagonal * Math.cos(angleB);
			}
			
			// cutting width and heicht in pixel
			int cuttingWidth = (int) tmpRealSegment1Width;
			int cuttingHeight = (int) tmpRealSegment2Width;
			
			// straightened piece will be placed in the center of the image
			int positionX = (int) ((orientationWidth*0.5) - (tmpRealSegment1Width/2.));
			int positionY = (int) ((orientationHeight*0.5) - (tmpRealSegment2Width/2.));
			
			// While the user is rotating, the image is drawn at orientation size with the cutting frame marked
			
			if(user_rotating) {
				// create BufferedImage with appropriate parameters
				out = GraphicsUtilities.createEmptyImage(orientationWidth, orientationHeight, bi);
				// grap graphics, object to draw on the Buffered Image
				Graphics2D g2d = out.createGraphics();
				
				// painting background
				g2d.setColor(color);
				g2d.fillRect(0, 0, orientationWidth, orientationHeight);
				
				// rotation
				g2d.rotate(Math.toRadians(angle_out), orientationWidth / 2, orientationHeight / 2);

				// painting the rotated buffered image
				g2d.drawImage(bi, ((orientationWidth - w) / 2), ((orientationHeight - h) / 2), null);
				
				// release object
				g2d.dispose();

				// ----------------------- 	set for debugging	  -----------------------
				Graphics g = out.getGraphics();
				g.setColor(Color.DARK_GRAY);
				g.drawRect(positionX, positionY, cuttingWidth, cuttingHeight);
				g.fillOval(newW-(int)segment1Width, newH-(int)segment1Height, 3, 3);
				g.dispose();
			}
			else {
				// create BufferedImage with appropriate parameters
				out = GraphicsUtilities.createEmptyImage(cuttingWidth, cuttingHeight, bi);
				// grap graphics, object to draw on the Buffered Image
				Graphics2D g2d = out.createGraphics();					
				// is antialiasing
				if(antialias) {
					// set rendering hints for a smoother rotation
					g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				}
				// painting background
				g2d.setColor(color);
				g2d.fillRect(0, 0, cuttingWidth, cuttingHeight);
				// rotation
				g2d.rotate(Math.toRadians(angle_out), cuttingWidth / 2, cuttingHeight / 2);
				
				// painting the rotated buffered image
				g2d.drawImage(bi, (cuttingWidth - w) / 2, (cuttingHeight - h) / 2, null);
				
				g2d.dispose();
			}
			
		}
		else if(resizeOption == RESIZE_KEEP_SIZE) {
			// create BufferedImage with appropriate parameters
			out = GraphicsUtilities.createEmptyImage(w, h, bi);
			// grap graphics, object to draw on the Buffered Image
			Graphics2D g2d = out.createGraphics();	
			if(antialias) {
				// set rendering hints for a smoother rotation
				g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			}
			// painting background
			g2d.setColor(color);
			g2d.fillRect(0, 0, w, h);
			// rotation
			g2d.rotate(Math.toRadians(angle_out), w / 2, h / 2);
			// painting the rotated buffered image
			g2d.drawImage(bi, 0, 0, null);
			g2d.dispose();
			
		}
		else {
			
			// The final render uses the full bounding box. While rotating, the preview stays at
			// orientation size, so its dimensions do not change with the angle.
			if(!user_rotating) {
				// enlarge buffered image
				out = GraphicsUtilities.createEmptyImage(newW, newH, bi);
				// grap graphics, object to draw on the Buffered Image
				Graphics2D g2d = out.createGraphics();					
				// is antialiasing
				if(antialias) {
					// set rendering hints for a smoother rotation
					g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				}
				// painting background
				g2d.setColor(color);
				g2d.fillRect(0, 0, newW, newH);
				// rotation
				g2d.rotate(Math.toRadians(angle_out), newW / 2, newH / 2);
				// painting the rotated buffered image
				g2d.drawImage(bi, ((newW - w) / 2), ((newH - h) / 2), null);
				g2d.dispose();
			}
			else {
				out = GraphicsUtilities.createEmptyImage(orientationWidth, orientationHeight, bi);
				// grap graphics, object to draw on the Buffered Image
				Graphics2D g2d = out.createGraphics();	
				// painting background
				g2d.setColor(color);
				g2d.fillRect(0, 0, orientationWidth, orientationHeight);				
				// rotation
				g2d.rotate(Math.toRadians(angle_out), orientationWidth / 2, orientationHeight / 2);
				// painting the rotated buffered image
				g2d.drawImage(bi, ((orientationWidth - w) / 2), ((orientationHeight - h) / 2), null);

				// release object
				g2d.dispose();
			}			
		}
		
		return out;
	}

	/**This setter method will update the background color
	 * @param color the background color which will be set
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	/** This method will update the rotation angle
	* @param rotationAngle rotation angle
	*/
	public void setAngle(double rotationAngle) {
		angle = rotationAngle;
	}

	/**This method will update the random variable
	 * @param rand the new value of random
	 */
	public void setRandom(boolean rand) {
		random = rand;
	}

	public void setResizeOption(int resizeOption) {
		this.resizeOption = resizeOption;
	}
	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}
	
	// normalizes the angle to the range [-180, 180)
	protected double checkAngle(double angle_out) {
		
		// Values wrap into [-180, 180). For example, 190 becomes -170, -190 becomes 170, and 180
		// becomes -180.
		return ((((angle_out % 360) + 360 + 180) % 360) - 180);
	}
		
	public double getAngle_out() {
		return angle_out;
	}
	public void setAngle_out(double angle_out) {
		this.angle_out = angle_out;
	}
	public boolean isAntialias() {
		return antialias;
	}
	public void setAntialias(boolean antialias) {
		this.antialias = antialias;
	}
	public boolean isUser_rotating() {
		return user_rotating;
	}
	public void setUser_rotating(boolean user_rotating) {
		this.user_rotating = user_rotating;
	}
	public int getOrientationWidth() {
		return orientationWidth;
	}
	public void setOrientationWidth(int orientationWidth) {
		this.orientationWidth = orientationWidth;
	}
	public int getOrientationHeight() {
		return orientationHeight;
	}
	public void setOrientationHeight(int orientationHeight) {
		this.orientationHeight = orientationHeight;
	}
	public int getStartX() {
		return startX;
	}
	public void setStartX(int startX) {
		this.startX = startX;
	}
	public int getStartY() {
		return startY;
	}
	public void setStartY(int startY) {
		this.startY = startY;
	}
	public int getCurrentX() {
		return currentX;
	}
	public void setCurrentX(int currentX) {
		this.currentX = currentX;
	}
	public int getCurrentY() {
		return currentY;
	}
	public void setCurrentY(int currentY) {
		this.currentY = currentY;
	}
	public int getInitalPanelWidth() {
		return initalPanelWidth;
	}
	public void setInitalPanelWidth(int initalPanelWidth) {
		this.initalPanelWidth = initalPanelWidth;
	}
	public int getInitalPanelHeight() {
		return initalPanelHeight;
	}
	public void setInitalPanelHeight(int initalPanelHeight) {
		this.initalPanelHeight = initalPanelHeight;
	}
	public Color getColor() {
		return color;
	}
	public double getAngle() {
		return angle;
	}
	public boolean isRandom() {
		return random;
	}
	public boolean isShowGrid() {
		return showGrid;
	}
	public int getResizeOption() {
		return resizeOption;
	}

	public int getGuidelinesVertical() {
		return guidelinesVertical;
	}
	public int getGuidelinesHorizontal() {
		return guidelinesHorizontal;
	}



	@Override
	public Dimension getModifiedSize(Dimension dim, Map options) {
		
		// Like renderImage, this stores the normalized angle back into angle_out.
		angle_out = checkAngle(angle_out);

		// basic values
		int w = dim.width;
		int h = dim.height;

		// straightened image´s width and height
		double segment1Width = Math.abs(h * Math.sin(Math.toRadians(angle_out)));
		double segment2Width = Math.abs(w * Math.cos(Math.toRadians(angle_out)));
		double segment1Height = Math.abs(h * Math.cos(Math.toRadians(angle_out)));
		double segment2Height = Math.abs(w * Math.sin(Math.toRadians(angle_out)));
		int newW = (int) (segment1Width + segment2Width);
		int newH = (int) (segment1Height + segment2Height);

		// Change the size according to the filter output 
		if(resizeOption == RESIZE_CROPPING) {
			// preparation values, smallese side for trigonometric calculation
			int smallerSide = 0;
			// As in renderImage, angleB below is taken from the larger over the smaller side.
			if(dim.width < dim.height) {
				smallerSide = dim.width; 
			}
			else {
				smallerSide = dim.height;
			}
			
			// This mathematic calculates the angles
			// within the triangle and its side lengths
			// -----------------------------------------------------------------------------------------------------------------------------------------
			
			// angle a
			double absAngle_out = Math.abs(angle_out);
			double correction = (int)(absAngle_out - 1)/90;
			double angleA = Math.toRadians(absAngle_out - (2 * correction * (absAngle_out - 90)));
			
			// angle b
			double angleB = Math.atan(Math.max(w, h) / (smallerSide * 1.0));

			// angle g
			double angleC = angleB - angleA;
			
			// side length of segment c
			double diagonal = smallerSide / Math.cos(angleC);
			
			// side length of segment 1 or segment 2
			double tmpRealSegment1Width = diagonal * (w < h ? Math.cos(angleB) : Math.sin(angleB));
			double tmpRealSegment2Width = diagonal * (w < h ? Math.sin(angleB) : Math.cos(angleB));
			
			// cutting width and heicht in pixel
			int cuttingWidth = (int) tmpRealSegment1Width;
			int cuttingHeight = (int) tmpRealSegment2Width;
			
			// finally creating Dimensions
			return new Dimension(cuttingWidth, cuttingHeight);
			
		}
		else if(resizeOption == RESIZE_KEEP_SIZE) {
			// The caller's own Dimension instance is returned, not a copy.
			return dim;
		}
		else {
			return new Dimension(newW, newH);
		}
		
	}	


	@Override
	public void reorient(AffineTransform t, Dimension beforeDimension) {
		// A mirroring transform reverses the sense of rotation, so both angles are negated. Other
		// reorientations leave them unchanged.
		if(Reorientation.mirrors(t)) {
			angle *= -1;
			angle_out*= -1;
		}
	}	

}
