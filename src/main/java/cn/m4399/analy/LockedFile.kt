/*
 * Holds a lock on a file while the object is open. The constructor opens the file for writing,
 * which truncates it, and tries to lock it; lock is null if another process holds it. close
 * releases the lock, channel and stream in turn, each in its own try.
 */
package cn.m4399.analy

import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.nio.channels.FileChannel
import java.nio.channels.FileLock

internal class LockedFile(
    file: File,
) : Closeable {
    private val fileOutputStream: FileOutputStream = FileOutputStream(file)
    private val channel: FileChannel = fileOutputStream.channel
    private val lock: FileLock? = channel.tryLock()

    override fun close() {
        try {
            lock?.release()
        } catch (e: Throwable) {
            if (SdkConfig.debug) Logger.log(e)
        }

        try {
            channel.close()
        } catch (e: Throwable) {
            if (SdkConfig.debug) Logger.log(e)
        }

        try {
            fileOutputStream.close()
        } catch (e: Throwable) {
            if (SdkConfig.debug) Logger.log(e)
        }
    }
}
