/*
 * Declares reader callbacks, on top of ReadContext, that turn a byte range of an aux buffer into
 * client data, textbox content or an anchor, plus a hook that sets up a drawing client.
 */
package app.props;

import text.collation.ReadContext;

public interface ClientDataReader extends ReadContext
{
  ShapeBase readClientData(Object reader, ShapeBase shape, byte[] aux, int position, int length) throws Exception;
  int getMoreBytes(Object reader) throws Exception;
  void readClientTextbox(Object reader, ShapeBase shape, byte[] aux, int position, int length) throws Exception;
  ClientAnchor readClientAnchor(Object reader, byte[] aux, int position, int length) throws Exception;

  void initDrawingClient(ShapeClient client, ShapeContainer dgg);
}
