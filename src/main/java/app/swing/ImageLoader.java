/*
 * Decodes image bytes into AWT images, icons and custom cursors, waiting until decoding is
 * complete. A single shared loader acts as the ImageObserver: awaitImage starts preparation and
 * waits on its monitor, and imageUpdate wakes it when loading ends. Loaded images pass through
 * ImageFilters with a background colour before use.
 */
package app.swing;

import text.collation.ResourceTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;

public class ImageLoader implements ImageObserver
{
  private static ImageLoader single = new ImageLoader();
  /**
   * The image currently being awaited; imageUpdate ignores updates for any other image.
   */
  protected Image target;
  protected Component owner = new com.mirafen.ImagePreparer();
  public static final Color standardBackground;

  // blocks until the image is fully loaded; returns null if loading failed
  protected synchronized Image awaitImage(Image image)
  {
    this.target = image;
    // prepareImage returns true when the image is already fully loaded, so no wait is needed.
    if(this.owner.prepareImage(this.target, this))
    {
      System.out.println("finishImage not waiting");

      Image loaded = this.target;
      this.target = null;
      return loaded;
    } else
    {
      try
      {
        // wait releases the monitor so imageUpdate, which is also synchronized, can run and
        // notify.
        this.wait(0L);
      } catch(Throwable e)
      {
      }

      Image loaded = this.target;
      this.target = null;
      return loaded;
    }
  }

  public static ImageIcon getImageIcon(byte[] data, Color background)
  {
    Image image = getImage(data, background);
    return image != null?new ImageIcon(image):null;
  }

  public static ImageIcon getImageIcon(ResourceTable resources, int id, Color background)
  {
    byte[] data = resources.getImageData(id);
    return data != null?getImageIcon(data, background):null;
  }

  public synchronized boolean imageUpdate(Image image, int flags, int x, int y, int width, int height)
  {
    if(image != this.target)
      return false;
    // Flag 32 is ALLBITS (fully loaded) and 192 covers ERROR and ABORT; on failure target is
    // cleared so awaitImage returns null. Returning true keeps updates coming.
    if((flags & 32) != 0)
    {
      this.notify();
      return false;
    } else if((flags & 192) != 0)
    {
      this.target = null;
      this.notify();
      return false;
    } else
    {
      return true;
    }
  }

  public static Cursor getCursor(byte[] data, int hotX, int hotY, String name)
  {
    return Toolkit.getDefaultToolkit().createCustomCursor(getImage(data, standardBackground), new Point(hotX, hotY), name);
  }

  public static Cursor getCursor(ResourceTable resources, int id)
  {
    String resource = resources.getResourceData((short)11, id);
    if(resource == null)
      return null;
    // the first two chars hold the hot spot, the image data follows
    char first = resource.charAt(0);
    char second = resource.charAt(1);
    // Each char's 16-bit code becomes a hot-spot coordinate, and the image bytes begin at offset 2
    // of the same string.
    int hotX = first & '\uffff';
    int hotY = second & '\uffff';
    String name = resources.getString(id);
    return getCursor(ResourceTable.getImageData(resource, 2), hotX, hotY, name);
  }

  public static Image getImage(byte[] data, Color background)
  {
    Image created = Toolkit.getDefaultToolkit().createImage(data);
    Image loaded = single.awaitImage(created);
    return ImageFilters.createFilteredImage(loaded, background);
  }

  static
  {
    standardBackground = Color.white;
  }
}
