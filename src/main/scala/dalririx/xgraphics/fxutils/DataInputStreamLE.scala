package dalririx.xgraphics.fxutils

import java.io.{BufferedInputStream, DataInputStream, InputStream}

/** Reads little-endian values, as in 3DS files. */
class DataInputStreamLE(in: InputStream) {
  private val data = new DataInputStream(new BufferedInputStream(in))

  def readUnsignedShort(): Int = data.readUnsignedByte() | (data.readUnsignedByte() << 8)

  def readInt(): Int = Integer.reverseBytes(data.readInt())

  def readUnsignedInt(): Long = readInt() & 0xFFFFFFFFL

  def readFloat(): Float = java.lang.Float.intBitsToFloat(readInt())

  def skip(count: Long): Unit = {
    var left = count
    while (left > 0) {
      data.readByte()
      left -= 1 + data.skip(left - 1)
    }
  }

  /** Skips a zero-terminated string. */
  def skipASIIZ(): Unit = while (data.readByte() != 0) {}
}
