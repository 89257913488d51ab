/*
 * Exclusive lock built on a file, which can guard work across processes. Callers share one
 * instance: they first name the file with SetLockFile, then call Lock, which blocks until the lock
 * on that file is granted, and Release to give it up. The stream, channel and lock stay in fields
 * between Lock and Release.
 */
package com.quavivia.android.http.lock;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * 文件锁(跨进程高效锁)
 * <p/>
 */
public class FLock {
    public String mLockFile;
    private FileOutputStream mFis;
    private FileChannel mChannel = null;
    private FileLock mLock;
    private File mFile;
    private static volatile FLock instance;

    public static FLock getInstance() {
        if (instance == null) {
            synchronized (FLock.class) {
                if (instance == null) {
                    instance = new FLock();
                }
            }
        }
        return instance;
    }

    public void SetLockFile(String lockFile) {
        mLockFile = lockFile;
        mFile = new File(mLockFile);
        // The JVM deletes the file when it exits normally.
        mFile.deleteOnExit();
        if (!mFile.exists()) try {
            mFile.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    public void Lock() {
        try {
            // Needs SetLockFile first so mFile is set; opening the stream truncates the file,
            // whose contents are never used.
            mFis = new FileOutputStream(mFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (mFis != null) {
            try {
                mChannel = mFis.getChannel();
                // lock() blocks until an exclusive lock on the whole file is granted.
                mLock = mChannel.lock();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void Release() {
        // Does nothing when no lock is held, for example when Lock failed or the lock was already
        // released.
        if (mLock != null) {
            try {
                mLock.release();
                mLock = null;
            } catch (IOException e) {
                e.printStackTrace();
            }try {
                mChannel.close();
                mChannel = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
