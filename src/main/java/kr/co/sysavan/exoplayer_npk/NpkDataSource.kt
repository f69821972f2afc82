/*
 * Serves ExoPlayer one entity of an NPK package as a byte stream. open checks the requested
 * position against the entity's size and sets how many bytes remain. read copies from the current
 * position through a reused buffer until that count is spent, and close drops the entity and
 * reports the end of the transfer.
 */
package kr.co.sysavan.exoplayer_npk

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSourceException
import androidx.media3.datasource.DataSpec
import kr.co.sysavan.android_npk2.NpkCache
import kr.co.sysavan.android_npk2.NpkLoader
import kotlin.math.min

/** Reads one entity of an NPK package for ExoPlayer; `NPK.readEntity`'s offset is the position in the entity. */
class NpkDataSource(private val npkPath: String, private val entityName: String) : BaseDataSource(false) {
    private var entity: NpkCache.Entity? = null
    private var uri: Uri? = null
    private var position = 0L
    private var remaining = 0L
    private var buffer = ByteArray(0)

    override fun open(dataSpec: DataSpec): Long {
        transferInitializing(dataSpec)
        val entity = NpkLoader.openEntity(npkPath, entityName)
            ?: throw DataSourceException(PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND)
        val size = entity.size().toLong()
        // A position equal to the size is allowed and opens an empty range.
        if (dataSpec.position > size) {
            throw DataSourceException(PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE)
        }
        this.entity = entity
        uri = dataSpec.uri
        position = dataSpec.position
        // With size 1000 and position 200, an unset length gives 800, a length of 500 gives 500,
        // and a length of 900 is cut to 800.
        remaining = if (dataSpec.length == C.LENGTH_UNSET.toLong()) size - position else min(dataSpec.length, size - position)
        transferStarted(dataSpec)
        return remaining
    }

    override fun read(target: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        if (remaining == 0L) return C.RESULT_END_OF_INPUT
        val count = min(length.toLong(), remaining).toInt()
        // The buffer grows to the largest count asked for and is then reused.
        if (buffer.size < count) buffer = ByteArray(count)
        val read = entity!!.read(buffer, position.toInt(), count)
        // An empty read from the entity ends the stream, even if bytes were still expected.
        if (read <= 0) return C.RESULT_END_OF_INPUT
        System.arraycopy(buffer, 0, target, offset, read)
        position += read
        remaining -= read
        bytesTransferred(read)
        return read
    }

    override fun getUri(): Uri? = uri

    override fun close() {
        uri = null
        // transferEnded is reported only after a successful open, since entity is set only there.
        if (entity != null) {
            entity = null
            transferEnded()
        }
    }
}
