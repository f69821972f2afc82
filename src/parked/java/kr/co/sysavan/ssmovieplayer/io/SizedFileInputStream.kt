package kr.co.sysavan.ssmovieplayer.io

import java.io.File
import java.io.FileInputStream

/**
 * Reports the given size, converted to Int, from available(), whatever the file holds.
 */
class SizedFileInputStream(private val size:Long, file: File, file1: File) : FileInputStream(file1){
    override fun available(): Int {
        return size.toInt()
    }
}
