package app.props;

import java.util.ArrayList;

/**
 * The textures of a book's picture fills.
 */
public class TextureCache
{
	private final ArrayList<TextureData> m_textures = new ArrayList<TextureData>();

	public void addTexture(TextureData texture)
	{
		// TextureData keeps identity equals, so only the same object is skipped.
		if (!m_textures.contains(texture))
			m_textures.add(texture);
	}
}
