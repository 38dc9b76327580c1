/*
 * Popup menu acting as a dropdown's view peer: bounds come from the Swing host adapter, focus is
 * always reported, and the other peer calls do nothing.
 */
package app.swing;

import app.graphics.BoundsTarget;

import R.DropdownSelector;

import peer.ViewPeer;

import javax.swing.JPopupMenu;

public class ContextPopup extends JPopupMenu implements ViewPeer
{
  protected transient SwingViewAdapter host;
  protected transient DropdownSelector.View data;

  protected ContextPopup(SwingViewAdapter host)
  {
    this.attachHost(host);
  }

  protected void attachHost(SwingViewAdapter host)
  {
    // A null layout means any child components keep the positions and sizes they are given.
    this.setLayout(null);
    this.host = host;
  }

  public void destroy()
  {
  }

  public void getBounds(BoundsTarget target)
  {
    this.host.getBounds(target);
  }

  public boolean isFocus()
  {
    return true;
  }

  public void setBoundsWithClip(int x, int y, int width, int height, int clipX, int clipY, int clipWidth, int clipHeight)
  {
  }

  public void setViewData(Object viewData)
  {
  }

  public Object getViewData()
  {
    return null;
  }
}
