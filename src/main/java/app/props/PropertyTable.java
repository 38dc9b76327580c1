/*
 * Keeps a sparse table of numeric properties keyed by short ids. Each entry holds an int value
 * and, optionally, a byte buffer of variable-length data; ids that are not present fall back to a
 * shared static defaults array. The parallel arrays keys, values and buffers hold entries in slots
 * 0..count-1. A byte-sized open-addressing index maps ids to slots; it is dropped whenever slots
 * move and rebuilt on the next lookup. readProperties and writeProperties convert to and from a
 * run of 6-byte headers followed by buffer payloads, and getHashCode caches one hash per 64-id
 * set, recomputing it only when that set is marked dirty.
 */
package app.props;

import buffer.BufferFactory;
import buffer.OutputBuffer;
import text.collation.CopyContext;
import text.collation.Registrant;
import text.collation.Shareable;
import text.collation.ShareableBase;
import text.collation.TextBuffer;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class PropertyTable
  extends ShareableBase
  implements PropertyAccess
{
  /**
   * Per-slot payload, or null for a plain int entry; for a buffered entry, values[slot] holds the
   * payload length in bytes.
   */
  private ByteBuffer[] buffers;
  /**
   * Property id per slot, with 0x8000 (has a buffer) and 0x4000 (direct reference) kept in the top
   * two bits; lookups compare only the low 14 bits.
   */
  private short[] keys;
  private int[] values;
  private int count;
  // Open-addressing index from property id to slot, rebuilt lazily
  private byte[] slotIndex;
  /**
   * One cached hash per 64-id set, indexed by id >>> 6; the 32 entries cover ids below 2048.
   */
  private int[] hashCache;
  /**
   * Bit n set means the cached hash of set n is stale; -1 marks every set stale.
   */
  private int dirtyMask;
  /**
   * Fallback value for each id that is absent, indexed directly by id, so ids must lie in 0..1023;
   * boolean groups keep their default bits here through applyFlag.
   */
  private static final int[] defaults = new int[1024];
  
  /**
   * Paired with verticesY point by point; writeHeader writes them as a closed list of points.
   */
  int[] verticesX = new int[]{ 
    0, 8118, 15576, 16384, 11939, 3490, 2722, 2722
   };
  int[] verticesY = new int[]{ 
    3457, 16384, 14465, 6464, 2304, 2048, 1792, 0
   };
  
  public PropertyTable()
  {
    this.hashCache = new int[32];
    // Starts with every set stale, so the first getHashCode for any set computes its hash.
    this.dirtyMask = -1;
  }
  
  protected PropertyTable(PropertyTable table, CopyContext context)
  {
    super(table, context);
    this.hashCache = new int[32];
    this.dirtyMask = -1;
  }
  
  @Override
  public Shareable newInstance(CopyContext context)
  {
    return new PropertyTable(this, context);
  }
  
  @Override
  public void clear()
  {
    // Array capacity is kept; only the contents are zeroed. Filling the index with -1 leaves a
    // valid empty index, which matches count 0.
    super.clear();
    resetDirty();
    this.count = 0;
    if (this.keys != null) {
      Arrays.fill(this.keys, (short) 0);
    }
    if (this.values != null) {
      Arrays.fill(this.values, 0);
    }
    if (this.buffers != null) {
      Arrays.fill(this.buffers, null);
    }
    if (this.slotIndex != null) {
      Arrays.fill(this.slotIndex, (byte) -1);
    }
  }
  
  @Override
  protected void copyFrom(Registrant source, CopyContext context)
  {
    resetDirty();
    PropertyTable table = (PropertyTable)source;
    // resize sets count to the source's count, so the loop below covers exactly the source's live
    // slots.
    resize(table.getNumProperties());
    for (int i = 0; i < this.count; i++)
    {
      this.keys[i] = table.keys[i];
      this.values[i] = table.values[i];
      ByteBuffer buffer = table.buffers[i];
      if (buffer != null)
      {
        buffer.rewind();
        // ensureBuffer overwrites values[i] with the payload limit, which for a buffered entry is
        // the same length. The two buffers are the same object only when both tables hold one
        // shared buffer, and then copying is skipped.
        ByteBuffer buffer2 = ensureBuffer(i, buffer.limit());
        if (buffer2 != buffer) {
          buffer2.put(buffer);
        }
      }
      else
      {
        this.buffers[i] = null;
      }
    }
    // Keys were written straight into the array, so an index built for the old keys would point at
    // the wrong slots; resize drops it only when capacity changes.
    clearIndex();
  }
  
  public void copy(PropertyTable table)
  {
    copy(table, null);
  }
  
  public void copySet(PropertyTable table, short key)
  {
    // Leaves this table holding only the entries of table that fall in the 64-id set starting at
    // key.
    clear();
    addSet(table, key);
  }
  
  public void add(PropertyTable table)
  {
    resetDirty();
    // Merges every entry of table into this one, overwriting entries with the same id; slotOf
    // carries the source's flag bits into the destination key.
    for (int i = 0; i < table.count; i++)
    {
      int slot = slotOf(table.keys[i]);
      ByteBuffer buffer = table.buffers[i];
      if (buffer == null)
      {
        this.values[slot] = table.values[i];
        this.buffers[slot] = null;
      }
      else
      {
        // Rewinding first makes put copy the whole payload from position 0; ensureBuffer has
        // already set this slot's length.
        buffer.rewind();
        ensureBuffer(slot, buffer.limit()).put(buffer);
      }
    }
  }
  
  public void addSet(PropertyTable table, short key)
  {
    markDirty(key);
    for (int i = 0; i < table.count; i++) {
      // key is the set's base id: for example, id 0x01C5 masked with 0xFFC0 gives 0x01C0 (448), so
      // it matches key 448.
      if ((short)(table.keyAt(i) & 0xFFC0) == key)
      {
        int slot = slotOf(table.keys[i]);
        ByteBuffer buffer = table.buffers[i];
        if (buffer == null)
        {
          this.values[slot] = table.values[i];
          this.buffers[slot] = null;
        }
        else
        {
          buffer.rewind();
          ensureBuffer(slot, buffer.limit()).put(buffer);
        }
      }
    }
  }
  
  public boolean equalsSet(PropertyTable table, short key)
  {
    // '@' is 64, so j walks the 64 ids of the set. An id must be absent from both tables or
    // present in both with equal value and equal buffer state.
    for (short j = key; j < key + '@'; j++)
    {
      int slot = find(j);
      if (slot >= 0)
      {
        int slot2 = table.find(j);
        if (slot2 < 0) {
          return false;
        }
        if (this.values[slot] != table.values[slot2]) {
          return false;
        }
        ByteBuffer buffer = this.buffers[slot];
        if (buffer != null)
        {
          ByteBuffer buffer2 = table.buffers[slot2];
          if (buffer2 == null) {
            return false;
          }
          buffer.rewind();
          buffer2.rewind();
          // Equal values for buffered entries mean equal payload lengths, so reading buffer2 in
          // step with buffer stays in range.
          while (buffer.hasRemaining()) {
            if (buffer.get() != buffer2.get()) {
              return false;
            }
          }
        }
        else if (table.buffers[slot2] != null)
        {
          return false;
        }
      }
      else if (table.find(j) >= 0)
      {
        return false;
      }
    }
    return true;
  }
  
  public final boolean getBool(short key)
  {
    // Booleans are packed into the last id of each 32-id group. For key 187 (low bits 27),
    // imageKey is 191 and imageBit is 4: bit 4 holds the value, and bit 20 marks that the value
    // was set explicitly.
    short imageArray = imageKey(key);
    int image = imageBit(key);
    int slot = find(imageArray);
    int i;
    if (slot == -1)
    {
      i = getDefault(imageArray);
    }
    else
    {
      i = this.values[slot];
      // A stored group word whose presence bit for this key is clear falls back to the default
      // word, so flags never set still read their defaults.
      if ((i & 1 << image + 16) == 0) {
        i = getDefault(imageArray);
      }
    }
    return (i & 1 << image) != 0;
  }
  
  public final ByteBuffer getByteBufferDirect(short key)
  {
    int slot = find(key);
    ByteBuffer buffer = slot != -1 ? this.buffers[slot] : null;
    if (buffer != null)
    {
      // The caller gets the live buffer and may change it, so the set's hash is marked stale.
      markDirty(key);
      buffer.rewind();
    }
    return buffer;
  }
  
  public int getDefault(short key)
  {
    return defaults[key];
  }
  
  public final double getDouble(short key)
  {
    // Values are stored as 16.16 fixed point: 65536 reads back as 1.0 and 98304 as 1.5.
    return fromFixed(getInt(key));
  }
  
  public final int getInt(short key)
  {
    int slot = find(key);
    return slot != -1 ? this.values[slot] : getDefault(key);
  }
  
  public final int getNumProperties()
  {
    return this.count;
  }
  
  public final String getString(short key)
  {
    return getString(key, new TextBuffer()).toString();
  }
  
  public final TextBuffer getString(short key, TextBuffer text)
  {
    ByteBuffer byteBufferDirect = getByteBufferDirect(key);
    if (byteBufferDirect != null)
    {
      // A new TextBuffer is created with remaining()/2, the number of chars in the payload.
      if (text == null) {
        text = new TextBuffer(byteBufferDirect.remaining() / 2);
      }
      while (byteBufferDirect.hasRemaining())
      {
        char ch = byteBufferDirect.getChar();
        // A zero char is dropped only when it is the last one, which removes the terminator that
        // putString appends while keeping zeros inside the text.
        if ((ch != 0) || (byteBufferDirect.hasRemaining())) {
          text.append(ch);
        }
      }
    }
    else
    {
      if (text == null) {
        text = new TextBuffer();
      }
    }
    return text;
  }
  
  public final boolean isBlipIDValue(short key)
  {
    int slot = find(key);
    // A direct reference is an entry flagged 0x4000 without the buffer flag; its value is an image
    // index.
    return (slot != -1) && (isDirectRef(slot));
  }
  
  public final boolean isComplexValue(short key)
  {
    int slot = find(key);
    return (slot != -1) && (hasBlob(slot));
  }
  
  public void invalidate() {}
  
  public void setRefCounts(DocumentContext ctx)
  {
    if (this.keys == null) {
      return;
    }
    for (int i = 0; i < this.keys.length; i++) {
      if (isDirectRef(i)) {
        // Direct-reference values are 1-based image indices, so 1 is subtracted before the lookup.
        ctx.m_imageTable.getImage(this.values[i] - 1).addRef();
      }
    }
  }
  
  protected static int setFlag(short key, int value)
  {
    // Sets the key's value bit and its presence bit; for key 187 on 0 this gives 0x00100010.
    return setHighFlag(key, value | 1 << imageBit(key));
  }
  
  protected static int clearFlag(short key, int value)
  {
    // Clears the value bit but still sets the presence bit, so an explicit false overrides a
    // default of true.
    return setHighFlag(key, value & (1 << imageBit(key) ^ 0xFFFFFFFF));
  }
  
  private static int setHighFlag(short key, int value)
  {
    return value | 1 << imageBit(key) + 16;
  }
  
  public final PropertyTable putBlipID(short key, int value)
  {
    // The 0x4000 flag makes isBlipIDValue true; value is stored as a 1-based image index, the form
    // setRefCounts and readProperties subtract 1 from.
    markDirty(key);
    int slot = blipSlot(key);
    this.values[slot] = value;
    return this;
  }
  
  public final PropertyTable putBool(short key, boolean value)
  {
    // When the stored state already equals the new value, nothing is written and the set is not
    // marked dirty.
    if (getBool(key) != value)
    {
      markDirty(key);
      
      short imageArray = imageKey(key);
      int slot = find(imageArray);
      // Starts from the group word already stored, or 0 when absent, so other booleans in the same
      // group keep their state.
      int i = slot != -1 ? this.values[slot] : 0;
      if (value) {
        putInt(imageArray, setFlag(key, i));
      } else {
        putInt(imageArray, clearFlag(key, i));
      }
    }
    return this;
  }
  
  public final PropertyTable putByteBufferDirect(short key, ByteBuffer data)
  {
    markDirty(key);
    // The caller's buffer object itself is stored, and its limit is recorded as the payload
    // length.
    setBuffer(blobSlot(key), data);
    return this;
  }
  
  public final PropertyTable putDouble(short key, double value)
  {
    markDirty(key);
    // toFixed truncates toward zero: 1.5 becomes 98304.
    putInt(key, toFixed(value));
    return this;
  }
  
  public final PropertyTable putInt(short key, int value)
  {
    markDirty(key);
    int slot = findOrAdd(key);
    this.values[slot] = value;
    return this;
  }
  
  public final PropertyTable putString(short key, String s)
  {
    return putString(key, new TextBuffer(s));
  }
  
  public final PropertyTable putString(short key, TextBuffer text)
  {
    markDirty(key);
    // Only non-empty text gets a terminating zero char, so "ab" is stored as 3 chars (6 bytes) and
    // empty text as a zero-length buffer.
    if (text.getLength() > 0) {
      text.append('\000');
    }
    int length = text.getLength();
    ByteBuffer buffer = initByteBuffer(key, length * 2);
    for (int i = 0; i < length; i++) {
      buffer.putChar(text.charAt(i));
    }
    return this;
  }
  
  void readProperties(ByteBuffer in, DocumentContext ctx, int propCount)
    throws FormatException
  {
    resetDirty();
    // The stream holds propCount headers of 6 bytes (short id, int value) followed by the payloads
    // in header order; pos starts just past the headers.
    int pos = in.position() + propCount * 6;
    for (int i = 0; i < propCount; i++)
    {
      short propId = in.getShort();
      int propValue = in.getInt();
      boolean isComplex = (propId & 0x8000) != 0;
      int slot = slotOf(propId);
      if (isComplex)
      {
        int len = propValue;
        short prop2 = stripFlags(propId);
        // For ids 325 and 326 the payload starts with a 6-byte prefix of element count, one
        // skipped short and element size, and the header value is first taken as the byte count
        // without that prefix.
        if ((prop2 == 325) || (prop2 == 326))
        {
          len += 6;
          checkLength(in, pos, len);
          in.mark();
          in.position(pos);
          ByteBuffer buffer = ensureBuffer(slot, len);
          in.get(buffer.array(), buffer.arrayOffset(), len);
          buffer.position(0);
          short elementCount = buffer.getShort();
          buffer.getShort();
          int arrayBytes = elementCount * buffer.getShort();
          // If the header value instead equals the array bytes plus 6, the prefix was already
          // counted. For example, 4 elements of 4 bytes give 16 array bytes: a value of 16 reads
          // 22 bytes, and a value of 22 re-reads exactly 22.
          if ((propValue > arrayBytes) && (propValue == arrayBytes + 6))
          {
            len = propValue;
            in.position(pos);
            buffer = ensureBuffer(slot, len);
            in.get(buffer.array(), buffer.arrayOffset(), len);
          }
          buffer.position(0);
          in.reset();
          pos += len;
          // The continue skips the assignment below, so values[slot] keeps the buffer length set
          // by ensureBuffer rather than the raw header value.
          continue;
        }
        else
        {
          checkLength(in, pos, len);
          // mark and reset return the stream to the next header after reading the payload out of
          // line.
          in.mark();
          in.position(pos);
          ByteBuffer buffer = ensureBuffer(slot, len);
          in.get(buffer.array(), buffer.arrayOffset(), len);
          in.reset();
          pos += len;
        }
      }
      else
      {
        // A plain entry drops any buffer the slot held before.
        this.buffers[slot] = null;
      }
      this.values[slot] = propValue;
    }
    in.position(pos);
    
    consumeData();
    // When id 390 holds a direct reference, its image gets a texture if it has none, built with
    // the string under id 391 when that entry has a buffer.
    if (isBlipIDValue((short) 390))
    {
      ImageRecord image = ctx.m_imageTable.getImage(
        getInt((short) 390) - 1);
      if (!image.hasTexture())
      {
        String url = null;
        if (isComplexValue((short) 391)) {
          url = getString((short) 391);
        }
        TextureData texture = new TextureData(url, 
          image.getImageArray(), 
          image.getPrimaryGUID(), 255);
        
        image.setTexture(texture);
        ctx.m_cache.addTexture(texture);
      }
    }
  }
  
  private static void checkLength(ByteBuffer in, int pos, int len)
  {
    // Writing the check as len > limit - pos keeps pos + len from overflowing. For example, limit
    // 100, pos 90 and len 20 give 20 > 10, which throws.
    if ((len < 0) || (pos < 0) || (len > in.limit() - pos)) {
      throw new BufferUnderflowException();
    }
  }
  
  void consumeData()
  {
    // Each buffered payload is rewound, and for ids other than 896 and 391 its recorded length is
    // read, so a length larger than the buffer throws BufferUnderflowException.
    for (int i = 0; i < this.count; i++)
    {
      short id = stripFlags(this.keys[i]);
      int s = slotOf(id);
      boolean isComplex = (this.keys[i] & 0x8000) != 0;
      if (isComplex)
      {
        int len = this.values[i];
        ByteBuffer buffer = this.buffers[s];
        buffer.position(0);
        switch (id)
        {
        case 896: 
          break;
        case 325: 
          byte[] pictdata = new byte[len];
          buffer.get(pictdata);
          break;
        case 391: 
          break;
        default: 
          byte[] data = new byte[len];
          buffer.get(data);
        }
      }
    }
  }
  
  void removeDefaults()
  {
    resetDirty();
    // Walking backwards means removeAt's shift only moves slots that have already been checked.
    for (int i = this.count; i-- > 0;) {
      if (this.values[i] == getDefault(keyAt(i))) {
        removeAt(i);
      }
    }
  }
  
  int computeSize()
  {
    int size = 0;
    // Matches the layout writeProperties produces: 6 bytes per header plus each payload length.
    // Two plain entries and one 10-byte payload give 28.
    for (int i = 0; i < this.count; i++)
    {
      size += 6;
      if (this.buffers[i] != null) {
        size += this.values[i];
      }
    }
    return size;
  }
  
  void writeProperties(OutputBuffer out)
    throws FormatException
  {
    // Entries are written in ascending id order, and payloads follow the headers in the same
    // order.
    sort();
    int pos = out.position() + this.count * 6;
    if (pos > out.limit()) {
      out.limit(pos);
    }
    for (int i = 0; i < this.count; i++)
    {
      short key = this.keys[i];
      int value = this.values[i];
      out.putShort(key);
      out.putInt(value);
      if ((key & 0x8000) != 0)
      {
        // mark and reset bring the stream back to the header run after each payload is written at
        // pos.
        out.mark();
        out.position(pos);
        ByteBuffer buffer = this.buffers[i];
        buffer.rewind();
        out.put(buffer);
        out.reset();
        pos += buffer.limit();
      }
    }
    out.position(pos);
  }
  
  void writeHeader()
  {
    // 49477 as a short is 0xC145, which has both flag bits set over id 325; 49478 does the same
    // over id 326.
    int s = slotOf((short) 49477);
    // Eight vertices plus the first one repeated make 9 points of 4 bytes each, after a 6-byte
    // prefix: 42 bytes.
    ByteBuffer buffer = ensureBuffer(s, 6 + (this.verticesX.length + 1) * 4);
    buffer.putShort((short) (this.verticesX.length + 1));
    buffer.putShort((short) (this.verticesX.length + 1));
    buffer.putShort((short) -16);
    for (int i = 0; i < this.verticesX.length; i++)
    {
      buffer.putShort((short) this.verticesX[i]);
      buffer.putShort((short) this.verticesY[i]);
    }
    buffer.putShort((short) this.verticesX[0]);
    buffer.putShort((short) this.verticesY[0]);
    
    s = slotOf((short) 49478);
    buffer = ensureBuffer(s, 18);
    
    buffer.putShort((short) 6);
    buffer.putShort((short) 8);
    buffer.putShort((short) 2);
    buffer.putShort((short) 16384);
    buffer.putShort((short) -21504);
    buffer.putShort((short) this.verticesX.length);
    buffer.putShort((short) -21504);
    
    buffer.putShort((short) 24577);
    buffer.putShort((short) -32768);
  }
  
  private void addIndex(int slot, short key)
  {
    int i = hashOf(key);
    // Linear probing wraps at the end. The index is four times the array capacity, so a free entry
    // exists and the loop ends.
    while (this.slotIndex[i] != -1)
    {
      i++;i %= this.slotIndex.length;
    }
    // Index entries are signed bytes, with -1 meaning empty.
    this.slotIndex[i] = (byte) slot;
  }
  
  private void removeAt(int s)
  {
    for (int j = s; j < this.count - 1; j++)
    {
      this.keys[j] = this.keys[(j + 1)];
      this.values[j] = this.values[(j + 1)];
      this.buffers[j] = this.buffers[(j + 1)];
    }
    // resize lowers count and may shrink the arrays; the index is dropped because slots after s
    // moved.
    resize(this.count - 1);
    clearIndex();
  }
  
  private int find(short key)
  {
    int s = -1;
    // An empty table answers -1 without building the index, since keys may be null.
    if (this.count > 0)
    {
      buildIndex();
      int i = hashOf(key);
      while ((s = this.slotIndex[i]) != -1)
      {
        if (keyAt(s) == key) {
          break;
        }
        i++;i %= this.slotIndex.length;
      }
    }
    return s;
  }
  
  private int hashOf(short key)
  {
    // For key 448 and an index of length 32: 448 ^ 7 = 455, and 455 % 32 = 7.
    return (key ^ key >>> 6) % this.slotIndex.length;
  }
  
  private void clearIndex()
  {
    this.slotIndex = null;
  }
  
  private void buildIndex()
  {
    if (this.slotIndex == null)
    {
      this.slotIndex = new byte[this.keys.length * 4];
      Arrays.fill(this.slotIndex, (byte) -1);
      
      for (int i = 0; i < this.count; i++) {
        addIndex(i, keyAt(i));
      }
    }
  }
  
  private int setSlot(short key, boolean isComplex, boolean direct)
  {
    // Flags are OR-ed in and never cleared, so an entry once marked buffered or direct stays
    // marked.
    int slot = findOrAdd(key);
    short slotKey = this.keys[slot];
    if (direct) {
      slotKey = (short)(slotKey | 0x4000);
    }
    if (isComplex) {
      slotKey = (short)(slotKey | 0x8000);
    }
    this.keys[slot] = slotKey;
    return slot;
  }
  
  private int blipSlot(short key)
  {
    return setSlot(key, false, true);
  }
  
  private int blobSlot(short key)
  {
    return setSlot(key, true, true);
  }
  
  private int findOrAdd(short key)
  {
    int slot = find(key);
    if (slot == -1)
    {
      slot = this.count;
      resize(this.count + 1);
      this.keys[slot] = key;
      // An existing index is extended in place; if resize dropped it, buildIndex recreates it on
      // the next find.
      if (this.slotIndex != null) {
        addIndex(slot, key);
      }
    }
    return slot;
  }
  
  private int slotOf(short key)
  {
    // Takes a flagged key, as read from the stream or copied from another table, and carries its
    // flag bits into this table's slot.
    return setSlot(stripFlags(key), (key & 0x8000) != 0, 
      (key & 0x4000) != 0);
  }
  
  private void resize(int size)
  {
    int oldsize = this.keys != null ? this.keys.length : 0;
    // Capacity rounds up to the next multiple of 4 strictly above size: 5 gives 8 and 8 gives 12.
    // New arrays are made only when this differs, which can also shrink them.
    int s = size != 0 ? size + (4 - size % 4) : 0;
    if (s != oldsize)
    {
      if (s > 0)
      {
        short[] keys2 = new short[s];
        int[] values2 = new int[s];
        ByteBuffer[] buffers2 = new ByteBuffer[s];
        if (this.keys != null)
        {
          int count2 = Math.min(size, this.count);
          System.arraycopy(this.keys, 0, keys2, 0, count2);
          System.arraycopy(this.values, 0, values2, 0, count2);
          System.arraycopy(this.buffers, 0, buffers2, 0, count2);
        }
        this.keys = keys2;
        this.values = values2;
        this.buffers = buffers2;
      }
      else
      {
        this.keys = null;
        this.values = null;
        this.buffers = null;
      }
      clearIndex();
    }
    this.count = size;
  }
  
  private void sort()
  {
    if (this.count <= 1) {
      return;
    }
    // Shell sort by unflagged id with halving gaps; keys, values and buffers move together so
    // every slot stays consistent.
    int gap = this.count;
    do
    {
      gap /= 2;
      for (int i = gap; i < this.count; i++)
      {
        short a = this.keys[i];
        short b = this.keys[(i - gap)];
        int av = this.values[i];
        int bv = this.values[(i - gap)];
        ByteBuffer ab = this.buffers[i];
        ByteBuffer bb = this.buffers[(i - gap)];
        
        int j = i;
        while (stripFlags(a) < stripFlags(b))
        {
          this.keys[j] = b;
          this.values[j] = bv;
          this.buffers[j] = bb;
          j -= gap;
          if (j < gap) {
            break;
          }
          b = this.keys[(j - gap)];
          bv = this.values[(j - gap)];
          bb = this.buffers[(j - gap)];
        }
        this.keys[j] = a;
        this.values[j] = av;
        this.buffers[j] = ab;
      }
    } while (gap > 1);
    // Slots moved, so the id-to-slot index is stale.
    clearIndex();
  }
  
  public final ByteBuffer initByteBuffer(short key, int size)
  {
    int s = blobSlot(key);
    // Returns the slot's buffer with position 0 and limit size, and with the entry's length
    // already set to size.
    return ensureBuffer(s, size);
  }
  
  private ByteBuffer ensureBuffer(int slot, int size)
  {
    ByteBuffer buffer = this.buffers[slot];
    // An existing buffer is reused when it is big enough; its old bytes are not cleared, only its
    // limit and position are reset.
    if ((buffer == null) || (buffer.capacity() < size))
    {
      buffer = this.buffers[slot] = BufferFactory.allocate(size);
    }
    else
    {
      buffer.limit(size);
      buffer.rewind();
    }
    // Keeps the recorded length in step with the buffer, which computeSize and readers depend on.
    this.values[slot] = size;
    return buffer;
  }
  
  private void setBuffer(int slot, ByteBuffer data)
  {
    this.values[slot] = data.limit();
    this.buffers[slot] = data;
  }
  
  // 16.16 fixed-point conversion
  private static int toFixed(double value)
  {
    return (int)(value * 65536.0D);
  }
  
  private static double fromFixed(int value)
  {
    return value / 65536.0D;
  }
  
  private static int imageBit(short key)
  {
    // Maps the low 5 bits of the key to a bit from the top: low bits 27 give bit 4.
    return 31 - (key & 0x1F);
  }
  
  private static short imageKey(short key)
  {
    return (short)(key | 0x1F);
  }
  
  private static short stripFlags(short key)
  {
    return (short)(key & 0x3FFF);
  }
  
  private short keyAt(int index)
  {
    return stripFlags(this.keys[index]);
  }
  
  private boolean isDirectRef(int index)
  {
    return ((this.keys[index] & 0x4000) != 0) && 
      (!hasBlob(index));
  }
  
  private boolean hasBlob(int index)
  {
    return (this.keys[index] & 0x8000) != 0;
  }
  
  private void resetDirty()
  {
    this.dirtyMask = -1;
  }
  
  private void markDirty(short key)
  {
    // The set index is key >>> 6; key 459 marks set 7.
    this.dirtyMask |= 1 << (key >>> 6);
  }
  
  public final int getHashCode(short set)
  {
    set = (short)(set & 0xFFC0);
    int setIndex = set >>> 6;
    // Only a set marked dirty is rehashed; otherwise the cached value is returned.
    if ((this.dirtyMask & 1 << setIndex) != 0)
    {
      int hash = 0;
      for (short key = set; key < set + '@'; key = (short)(key + 1))
      {
        int slot = find(key);
        if (slot >= 0)
        {
          // Rotate-and-xor mixes each present id and its value, then each payload byte with a
          // 4-bit rotate; ids that are absent contribute nothing.
          hash = hash << 8 | hash >>> 24;
          hash ^= key & 0xFFFF;
          hash = hash << 8 | hash >>> 24;
          hash ^= this.values[slot];
          
          ByteBuffer buffer = this.buffers[slot];
          if (buffer != null)
          {
            buffer.rewind();
            while (buffer.hasRemaining())
            {
              hash = hash << 4 | hash >>> 28;
              hash ^= buffer.get() & 0xFF;
            }
          }
        }
      }
      this.dirtyMask &= (0xFFFFFFFF ^ 1 << setIndex);
      this.hashCache[setIndex] = hash;
      return hash;
    }
    return this.hashCache[setIndex];
  }
  
  private static void applyFlag(short key)
  {
    short imageArray = imageKey(key);
    // Turns on a default true for key, with its presence bit, in the group word: for 187,
    // defaults[191] gains bits 4 and 20.
    defaults[imageArray] = setFlag(key, defaults[imageArray]);
  }
  
  static
  {
    // Ids not listed keep the array's zero default; boolean defaults go through applyFlag into
    // each group's last id.
    defaults[129] = 91440;
    defaults[130] = 45720;
    defaults[131] = 91440;
    defaults[132] = 45720;
    defaults[133] = 0;
    defaults[135] = 0;
    defaults[136] = 0;
    defaults[137] = 0;
    defaults[139] = 0;
    applyFlag((short) 187);
    defaults[194] = 1;
    defaults[195] = 2359296;
    defaults[196] = 65536;
    defaults[262] = 0;
    defaults[264] = 65536;
    defaults[268] = 268435700;
    defaults[273] = 0;
    defaults[322] = 21600;
    defaults[323] = 21600;
    defaults[324] = 1;
    applyFlag((short) 378);
    applyFlag((short) 379);
    applyFlag((short) 380);
    applyFlag((short) 383);
    defaults[384] = 0;
    defaults[385] = 16777215;
    defaults[386] = 65536;
    defaults[387] = 16777215;
    defaults[388] = 65536;
    defaults[392] = 0;
    defaults[405] = 0;
    defaults[412] = 1073741827;
    applyFlag((short) 443);
    applyFlag((short) 444);
    applyFlag((short) 445);
    defaults[448] = 0;
    defaults[449] = 65536;
    defaults[450] = 16777215;
    defaults[455] = 0;
    defaults[458] = 0;
    defaults[459] = 9525;
    defaults[460] = 524288;
    defaults[461] = 0;
    defaults[462] = 0;
    defaults[464] = 0;
    defaults[465] = 0;
    
    defaults[466] = 1;
    defaults[467] = 1;
    defaults[468] = 1;
    defaults[469] = 1;
    defaults[470] = 1;
    defaults[471] = 2;
    
    applyFlag((short) 508);
    applyFlag((short) 509);
    applyFlag((short) 510);
    defaults[512] = 0;
    defaults[513] = 8421504;
    defaults[514] = 13355979;
    defaults[516] = 65536;
    defaults[517] = 25400;
    defaults[518] = 25400;
    defaults[521] = 65536;
    defaults[524] = 65536;
    defaults[527] = 256;
    defaults[576] = 1;
    defaults[579] = 65536;
    defaults[582] = 65536;
    defaults[585] = 256;
    defaults[586] = 32768;
    defaults[587] = 32768;
    defaults[641] = 65536;
    defaults[642] = 5;
    defaults[643] = 12700;
    defaults[645] = 457200;
    defaults[647] = 268435703;
    applyFlag((short) 703);
    defaults[706] = 100;
    defaults[713] = 0;
    defaults[714] = 30000;
    defaults[715] = 1250000;
    defaults[716] = -1250000;
    defaults[717] = 9000000;
    defaults[718] = 32768;
    defaults[719] = -32768;
    defaults[720] = -8847360;
    defaults[721] = 50;
    defaults[722] = 20000;
    defaults[723] = 50000;
    defaults[725] = 10000;
    defaults[726] = 38000;
    defaults[727] = -50000;
    defaults[729] = 10000;
    defaults[730] = 38000;
    applyFlag((short) 763);
    applyFlag((short) 765);
    applyFlag((short) 766);
    defaults[771] = 3;
    defaults[772] = 1;
    defaults[773] = 1;
    defaults[774] = 1;
    defaults[832] = 3;
    defaults[833] = 76200;
    defaults[834] = 0;
    defaults[835] = 3;
    defaults[836] = 114300;
    applyFlag((short) 891);
    defaults[900] = 114300;
    defaults[902] = 114300;
    applyFlag((short) 959);
  }
}
