/* Stand-in for the maker's common UI plug-in (com.bralatro.jump.common.ui.utils): images (and overlaid images)
 * loaded from the bundle that holds the given class, at a bundle path such as
 * "/icons-cache/error.png", created once and kept in an ImageRegistry for the session; overlaid images are new
 * ones the caller owns. */
package com.bralatro.jump.common.ui.utils;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class JumpCommonUIMainImageUtils {
	private static ImageRegistry _registry;

	private static synchronized ImageRegistry getRegistry() {
		if (_registry == null) {
			_registry = new ImageRegistry(Display.getDefault());
		}
		return _registry;
	}

	private static String key(Class<?> c, String path) {
		Bundle bundle = FrameworkUtil.getBundle(c);
		return (bundle == null ? "" : bundle.getSymbolicName()) + ":" + path;
	}

	/** The descriptor of path in c's bundle; the "missing image" descriptor when there is no such file. */
	public static ImageDescriptor getImageDescriptor(Class<?> c, String path) {
		ImageRegistry registry = getRegistry();
		String key = key(c, path);
		ImageDescriptor descriptor = registry.getDescriptor(key);
		if (descriptor == null) {
			Bundle bundle = FrameworkUtil.getBundle(c);
			java.net.URL url = bundle == null || path == null ? null : FileLocator.find(bundle, new Path(path), null);
			descriptor = url == null ? ImageDescriptor.getMissingImageDescriptor() : ImageDescriptor.createFromURL(url);
			registry.put(key, descriptor);
		}
		return descriptor;
	}

	/** Shared image; do not dispose. */
	public static Image getImage(Class<?> c, String path) {
		getImageDescriptor(c, path);
		return getRegistry().get(key(c, path));
	}

	public static Image addBottomLeftOverlay(Image image, String overlayPath, Class<?> c) {
		return overlay(image, overlayPath, c, IDecoration.BOTTOM_LEFT);
	}

	public static Image addBottomRightOverlay(Image image, String overlayPath, Class<?> c) {
		return overlay(image, overlayPath, c, IDecoration.BOTTOM_RIGHT);
	}

	/** bottomLeftPath at the bottom left, bottomRightPath at the bottom right. */
	public static Image addDoubleOverlay(Image image, String bottomLeftPath, String bottomRightPath, Class<?> c) {
		return addBottomRightOverlay(addBottomLeftOverlay(image, bottomLeftPath, c), bottomRightPath, c);
	}

	private static Image overlay(Image image, String overlayPath, Class<?> c, int quadrant) {
		if (image == null || overlayPath == null || overlayPath.length() == 0) {
			return image;
		}
		// a new image owned by the caller (the Target Editor's label provider disposes a node's stale overlay)
		return new DecorationOverlayIcon(image, getImageDescriptor(c, overlayPath), quadrant).createImage();
	}
}
