package kr.co.sysavan.ssmovieplayer.io

import java.io.BufferedInputStream
import java.io.InputStream

/**
 * Reports the constructor's size, converted to Int, from available() in place of the buffered byte
 * count.
 */
class SizedBufferedInputStreamJ(private val size:Long, stream: InputStream) : BufferedInputStream(stream) {
    override fun available(): Int {
        return size.toInt()
    }
}
