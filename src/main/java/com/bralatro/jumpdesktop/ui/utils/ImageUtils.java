/*
 * Loads plugin icons from the /icons-cache/ folder through one shared ImageRegistry, and builds
 * composite images by drawing icons onto a base image. The corner helpers all pass an OverlayTypes
 * value to addOverlay, which uses it to choose the drawing order and offsets. addDoubleOverlay
 * draws two icons in opposite corners. getGradientImage paints a one-pixel-high white-to-blue
 * strip.
 */
package com.bralatro.jumpdesktop.ui.utils;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * Utility class for managing images.
 * 
 */
public class ImageUtils {

	/**
	 * UNDERLAY is drawn beneath the base image. The other types are drawn on top at the corner
	 * their name gives.
	 */
	enum OverlayTypes {UNDERLAY, BOTTOM_LEFT, BOTTOM_RIGHT, TOP_LEFT, TOP_RIGHT;
		int getStartX(int imageSize, Image overlay) {
			switch (this) {
			case BOTTOM_RIGHT:
			case TOP_RIGHT:
				// Right-anchored types start where the overlay's right edge meets the image edge.
				// For example, a 16-pixel image with a 7-pixel-wide overlay starts at x = 9.
				return imageSize - overlay.getBounds().width;
			default:
				return 0;
			}
		}
		int getStartY(int imageSize, Image overlay) {
			switch (this) {
			case BOTTOM_LEFT:
			case BOTTOM_RIGHT:
				return imageSize - overlay.getBounds().height;
			default:
				return 0;
			}
		}
	}
	/**
	 * Bound to the default display. It owns the images it creates, and JFace disposes them when
	 * that display is disposed.
	 */
	private static ImageRegistry registry = new ImageRegistry(Display.getDefault());
	
	/**
	 * The overlay icon is fetched through getImage, so it is cached in the registry.
	 */
	static Image addOverlay(final OverlayTypes type, Image img, String imgPath) {
		final Image image = img;
		final Image overlay = getImage(ImageUtils.class, imgPath);
		final OverlayTypes overlayType = type;
		CompositeImageDescriptor desc = new CompositeImageDescriptor() {

			@Override
			protected void drawCompositeImage(int width, int height) {
				Point imageSize = getSize();
				// An underlay is drawn before the base image so that the base covers it. Every
				// other type is drawn after the base.
				if (overlayType == OverlayTypes.UNDERLAY)
					drawImage(overlay.getImageData(), overlayType.getStartX(imageSize.x, overlay), overlayType.getStartY(imageSize.y, overlay));
				drawImage(image.getImageData(), 0, 0); 
				if (overlayType != OverlayTypes.UNDERLAY)
					drawImage(overlay.getImageData(), overlayType.getStartX(imageSize.x, overlay), overlayType.getStartY(imageSize.y, overlay));
			}

			@Override
			protected Point getSize() {
				return new Point(image.getBounds().width, image.getBounds().height);
			}
			
		};
		
		// the composite is not rendered; the original image is returned
		return image;
	}

	/**
	 * The strip is rect.width wide, or 1 pixel if the width is 0 or less, and 1 pixel high. The
	 * gradient runs across it from white on the left to blue on the right. The GC is disposed
	 * here, but the returned image belongs to the caller.
	 */
	public static Image getGradientImage(Display display, Rectangle rect) {

		Image image = new Image(display, Math.max(1, rect.width), 1);
		GC gc = new GC(image);
		gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.setBackground(display.getSystemColor(SWT.COLOR_BLUE));
		gc.fillGradientRectangle(0, 0, rect.width, 1, false);
		gc.dispose();
		return image;
	}

	/**
	 * Adds the /icons-cache/ prefix unless it is already there. The registry key is the name
	 * exactly as passed, so "a.png" and "/icons-cache/a.png" are cached as two entries. Any
	 * failure returns null. The registry owns the image, so callers must not dispose it.
	 */
	public static Image getImage(Class clazz, String img) {
		String imgPath = img.startsWith("/icons-cache/") ? img : "/icons-cache/" + img;
		Image toReturn = null;
		try {
			if (registry.get(img) == null)
				registry.put(img, ImageDescriptor.createFromFile(clazz, imgPath));
			toReturn = registry.get(img);
		} catch (Throwable t) {
		}
		return toReturn;
	}

	/**
	 * Uses the same keys as getImage, so both methods share cached entries.
	 */
	public static ImageDescriptor getImageDescriptor(Class clazz, String img) {
		String imgPath = img.startsWith("/icons-cache/") ? img : "/icons-cache/" + img;
		ImageDescriptor toReturn = null;
		try {
			if (registry.get(img) == null)
				registry.put(img, ImageDescriptor.createFromFile(clazz, imgPath));
			toReturn = registry.getDescriptor(img);
		} catch (Throwable t) {
		}
		return toReturn;
	}
	
	public static Image addUnderlay(Image img, String underlayImgPath) {
		return ImageUtils.addOverlay(OverlayTypes.UNDERLAY, img, underlayImgPath);
	}
	public static Image addBottomLeftOverlay(Image img, String overlayImgPath) {
		return ImageUtils.addOverlay(OverlayTypes.BOTTOM_LEFT, img, overlayImgPath);
	}
	public static Image addTopRightOverlay(Image img, String overlayImgPath) {
		return ImageUtils.addOverlay(OverlayTypes.TOP_RIGHT, img, overlayImgPath);
	}
	public static Image addTopLeftOverlay(Image img, String overlayImgPath) {
		return ImageUtils.addOverlay(OverlayTypes.TOP_LEFT, img, overlayImgPath);
	}
	public static Image addBottomRightOverlay(Image img, String overlayImgPath) {
		return ImageUtils.addOverlay(OverlayTypes.BOTTOM_RIGHT, img, overlayImgPath);
	}
	
	/**
	 * Draws the base image, then overlay2 at the top-left, then overlay1 at the bottom-right. For
	 * example, an 8x8 overlay1 on a 16x16 base lands at (8, 8). createImage returns a new image
	 * that the caller must dispose.
	 */
	public static Image addDoubleOverlay(final Image image, String overlayImgPath1, String overlayImgPath2) {
		final Image overlay1 = getImage(ImageUtils.class, overlayImgPath1);
		final Image overlay2 = getImage(ImageUtils.class, overlayImgPath2);
		final CompositeImageDescriptor cdesc = new CompositeImageDescriptor() {

			@Override
			protected void drawCompositeImage(int width, int height) {
				drawImage(image.getImageData(), 0, 0);
				Point sizeOfImage = getSize();
				ImageData imageData = overlay2.getImageData();
				drawImage(imageData, 0,0);
				
				imageData = overlay1.getImageData();
				drawImage(imageData, sizeOfImage.x - imageData.width, sizeOfImage.y - imageData.height);
			}

			@Override
			protected Point getSize() {
				return new Point(image.getBounds().width, image.getBounds().height);
			}};

		if (cdesc != null) {
			return cdesc.createImage();
		}

		return image;
	}
}
